package dev.mivavo.screens.elements.components;

import dev.mivavo.module.settings.NumberSetting;
import dev.mivavo.screens.Theme;
import dev.mivavo.utility.render.GuiRenderer;

import java.math.BigDecimal;

import net.minecraft.class_11909;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * Typed number input for a setting
 */
public class NumberInputComponent extends Component<Number> {
    // Digits typed so far while editing
    private String inputBuffer = "";
    // When current edit started, used for blinking dots
    private long editStartTime;

    public NumberInputComponent(NumberSetting<?> setting) {
        super(setting);
    }

    // Pure buffer editing
    // Backspace, digits, a single decimal point or a leading minus edit the buffer
    // Returns null for anything else, meaning the editor should close
    static String editBuffer(String buffer, int key) {
        if (key == GLFW.GLFW_KEY_BACKSPACE) return buffer.isEmpty()
                ? buffer : buffer.substring(0, buffer.length() - 1);
        // GLFW codes for the top-row digit keys equal their ASCII characters, so the cast yields
        // the digit itself.
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) return buffer + (char) key;
        if (key >= GLFW.GLFW_KEY_KP_0 && key <= GLFW.GLFW_KEY_KP_9)
            return buffer + (char) ('0' + (key - GLFW.GLFW_KEY_KP_0));
        // A second decimal point falls through to null and closes the editor.
        if ((key == GLFW.GLFW_KEY_PERIOD || key == GLFW.GLFW_KEY_KP_DECIMAL) && !buffer.contains(".")) return buffer + ".";
        // A minus is only accepted as the first character, so typing it again after "-" closes the
        // editor.
        if ((key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT) && buffer.isEmpty()) return "-";
        return null;
    }

    // Rounds to whole for the whole types, otherwise casts
    static Number coerce(double v, String type) {
        return switch (type) {
            // Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
            case "Integer" -> (int) Math.round(v);
            case "Long" -> Math.round(v);
            case "Float" -> (float) v;
            default -> v;
        };
    }

    // Parses and clamps a buffer to [min, max]
    // Null if it isn't a valid number
    static Number parse(String text, String type, double min, double max) {
        try {
            // Clamping happens before coercion, so the rounded result stays within the bounds. A
            // buffer of "", "-" or "." throws and yields null.
            return coerce(Math.max(min, Math.min(max, Double.parseDouble(text))), type);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // For rendering the settings
    // Whole numbers shown plain, decimals rounded to 2 places with trailing zeros dropped
    static String format(Number value) {
        if (value instanceof Integer || value instanceof Long) return String.valueOf(value.longValue());
        // For example, 1.234 becomes 1.23, and 3.0 becomes "3". toPlainString keeps 30 from
        // printing as "3E+1".
        return BigDecimal.valueOf(Math.round(value.doubleValue() * 100.0) / 100.0)
                .stripTrailingZeros()
                .toPlainString();
    }

    // Blinking dots for when you are editing the component and its empty
    static String blinkDots(long since) {
        // Each stage lasts 350 ms, so the dots cycle through one, two and three every 1050 ms.
        int stage = (int) ((System.currentTimeMillis() - since) / 350L % 3);
        return stage == 0 ? "." : stage == 1 ? ".." : "...";
    }

    // Convenience reachthrough
    private NumberSetting<?> numberSetting() {
        return (NumberSetting<?>) setting;
    }

    // Blanks the buffer and stamps the blinking-dots timer
    private void startEditing() {
        focus();
        this.inputBuffer = "";
        this.editStartTime = System.currentTimeMillis();
    }

    @Override
    public void blur() {
        super.blur();
        this.inputBuffer = "";
    }

    @Override
    public void onKey(int keyCode) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            NumberSetting<?> s = numberSetting();
            Number parsed = parse(inputBuffer, s.getNumberType(), s.getMin().doubleValue(), s.getMax().doubleValue());
            // An empty or unparsable buffer keeps the old value, and the editor still closes.
            if (parsed != null) setting.setValue(parsed);
            blur();
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            blur();
        } else {
            String next = editBuffer(inputBuffer, keyCode);
            if (next == null) blur(); else inputBuffer = next;
        }
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float delta) {
        drawRow(g, Theme.DISABLED);
        String suffix = numberSetting().getSuffix();
        if (isFocused()) {
            // The suffix is only shown once something has been typed.
            String text = inputBuffer.isEmpty() ? blinkDots(editStartTime) : inputBuffer + suffix;
            GuiRenderer.drawTextRight(g, text, rightEdge(), textY(), Theme.EDITING);
        } else {
            GuiRenderer.drawTextRight(g, format(setting.getValue()) + suffix, rightEdge(), textY(), Theme.ENABLED);
        }
    }

    @Override
    public void mouseReleased(class_11909 event) {
        if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            // Any edit in progress is discarded, not committed.
            setting.resetValue();
            blur();
        } else if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT || event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Clicking again while editing cancels without committing, because blur empties the
            // buffer.
            if (isFocused()) {
                blur();
            } else {
                startEditing();
            }
        }
    }
}
