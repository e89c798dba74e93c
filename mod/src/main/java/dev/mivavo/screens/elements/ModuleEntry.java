package dev.mivavo.screens.elements;

import dev.mivavo.DonutHax;
import dev.mivavo.module.Module;
import dev.mivavo.module.settings.BooleanSetting;
import dev.mivavo.module.settings.ItemPriceSetting;
import dev.mivavo.module.settings.KeybindSetting;
import dev.mivavo.module.settings.ModeSetting;
import dev.mivavo.module.settings.NumberSetting;
import dev.mivavo.module.settings.RangeSetting;
import dev.mivavo.module.settings.Setting;
import dev.mivavo.screens.Theme;
import dev.mivavo.screens.elements.components.BooleanComponent;
import dev.mivavo.screens.elements.components.Component;
import dev.mivavo.screens.elements.components.ItemPriceComponent;
import dev.mivavo.screens.elements.components.KeybindComponent;
import dev.mivavo.screens.elements.components.ModeComponent;
import dev.mivavo.screens.elements.components.NumberInputComponent;
import dev.mivavo.screens.elements.components.RangeComponent;
import dev.mivavo.screens.elements.components.SliderComponent;
import dev.mivavo.utility.KeyUtility;
import dev.mivavo.utility.render.GuiRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * One module's row: name, keybind pill, enabled dot or bundle tag. A right click expands the row
 * to stack that module's setting components beneath it.
 */
public class ModuleEntry extends Element {
    // --- Sizing & positioning ---

    static final int ROW_HEIGHT = 17;      // height of the module row
    static final int CHEVRON_X = 8;        // chevron offset from the row's left edge
    static final int NAME_X = 18;          // text offset from the row's left edge
    static final int RIGHT_PAD = 9;        // space from the row's right edge to the enabled indicator
    static final int INDICATOR_R = 3;      // radius of the enabled dot
    static final int KEYBIND_GAP = 4;      // space between the name and the keybind pill
    static final int PILL_PAD_X = 3;       // horizontal padding inside the keybind pill
    static final int PILL_H = 10;          // keybind pill height
    static final int PILL_R = 2;           // keybind pill corner radius
    private static final String BUNDLE_TAG = "Bundle";

    private final Module module;
    private final List<Component<?>> components = new ArrayList<>();
    private boolean expanded = false;
    private long listenStartTime; // spawn time of the keybind-listening prompt, used to blink the dots
    private float hover; // eased hover emphasis 0..1 for the name brightness
    private long lastFrame;

    public ModuleEntry(Module module) {
        this.module = module;
        this.height = ROW_HEIGHT;
        // Components are built once. A setting type without a matching component yields null and
        // is left out.
        for (Setting<?> setting : module.getSettings()) {
            Component<?> component = createComponent(setting);
            if (component != null) {
                components.add(component);
            }
        }
    }

    private static Component<?> createComponent(Setting<?> setting) {
        return switch (setting) {
            case BooleanSetting s -> new BooleanComponent(s);
            // Bounded numbers get a slider, and unbounded ones get a typed input.
            case NumberSetting<?> s -> s.isBounded() ? new SliderComponent(s) : new NumberInputComponent(s);
            case RangeSetting<?> s -> new RangeComponent(s);
            case KeybindSetting s -> new KeybindComponent(s);
            case ItemPriceSetting s -> new ItemPriceComponent(s);
            case ModeSetting s -> new ModeComponent(s);
            default -> null;
        };
    }

    private List<Component<?>> shown() {
        // Visibility is checked on every call, so render, totalHeight, clicks and tooltips all see
        // the same set of components in a given frame.
        return components.stream().filter(c -> c.getSetting().isVisible()).toList();
    }

    public void startListening() {
        focus();
        listenStartTime = System.currentTimeMillis();
    }

    public void clearKeybind() {
        // -1 means unbound. render() then draws no pill.
        module.setKeybind(-1);
        blur();
    }

    // Lifecycle: a mouse press, or pressing a key while listening, ends the capture.

    @Override
    public boolean onMouseDown(boolean inside) {
        // Focus is only held while listening for a keybind: a press clears the binding and stops listening.
        clearKeybind();
        return true;
    }

    @Override
    public void onKey(int keyCode) {
        // Escape cancels and keeps the existing binding. Any other key becomes the new binding,
        // and listening ends either way.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE) module.setKeybind(keyCode);
        blur();
    }

    /** Animated "..." / "." / ".." suffix shown while waiting for a key. */
    private String blinkDots() {
        // The stage advances every 350ms: 0–349 shows "...", 350–699 shows ".", 700–1049 shows
        // "..", then it repeats.
        int stage = (int) ((System.currentTimeMillis() - listenStartTime) / 350L % 3);
        return stage == 0 ? "..." : stage == 1 ? "." : "..";
    }

    /** Height this row occupies in a panel, including its expanded settings. */
    @Override
    public int totalHeight() {
        // This must mirror the stacking in render(). A collapsed row is just ROW_HEIGHT.
        int h = height;
        if (expanded) {
            for (Component<?> c : shown()) h += c.height;
        }
        return h;
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float delta) {
        boolean on = module.isEnabled();
        int cy = startY + height / 2; // vertical center of the row, anchor for the enabled dot
        int textY = startY + (height - GuiRenderer.textHeight()) / 2;
        // Name: colored by enabled state, brightened on hover.
        int textCol = GuiRenderer.scaleAlpha(on ? Theme.ENABLED : Theme.DISABLED,
                nameAlpha(isHovered(mouseX, mouseY, startX, startY, width, height)));
        int dotCol = on ? Theme.DOT_ON : Theme.DOT_OFF; // enabled indicator, anchored to the row's right

        int nameX = startX + NAME_X;
        // Chevron marks that the row expands (i.e. it has settings).
        if (!components.isEmpty()) {
            // The chevron is drawn before the locked fade, so it keeps its full colour.
            drawChevron(g, startX + CHEVRON_X, textY, textCol);
        }
        // Modules the license doesn't allow are drawn with a faded name and a BUNDLE tag.
        boolean locked = !DonutHax.licenseManager.allows(module);
        if (locked) {
            // The fade multiplies the hover ramp. Alpha runs from 0.8 * 0.55 = 0.44 up to 0.55.
            textCol = GuiRenderer.scaleAlpha(textCol, 0.55f);
        }
        GuiRenderer.drawText(g, module.getName(), nameX, textY, textCol);

        // Keybind: a rounded pill right after the name.
        int keybind = module.getKeybind();
        String keyLabel = isFocused() ? blinkDots() : (keybind != -1 ? KeyUtility.getKeyName(keybind) : null);
        if (keyLabel != null) {
            int pillX = nameX + GuiRenderer.textWidth(module.getName()) + KEYBIND_GAP;
            // The width is measured on "..." while listening, so the pill doesn't resize as the
            // dots cycle.
            int pillW = GuiRenderer.textWidth(isFocused() ? "..." : keyLabel) + PILL_PAD_X * 2;
            GuiRenderer.fillRounded(g, pillX, cy - PILL_H / 2, pillW, PILL_H, PILL_R, Theme.KEY_PILL);
            GuiRenderer.drawText(g, keyLabel, pillX + PILL_PAD_X, textY, isFocused() ? Theme.EDITING : Theme.KEYBIND);
        }

        // Locked modules show a BUNDLE tag where the enabled dot would sit.
        if (locked) {
            int tagW = GuiRenderer.textWidth(BUNDLE_TAG) + PILL_PAD_X * 2;
            // The tag is right-aligned with the same RIGHT_PAD as the dot it replaces.
            int tagX = startX + width - RIGHT_PAD - tagW;
            GuiRenderer.fillRounded(g, tagX, cy - PILL_H / 2, tagW, PILL_H, PILL_R, Theme.KEY_PILL);
            GuiRenderer.drawText(g, BUNDLE_TAG, tagX + PILL_PAD_X, textY, Theme.KEYBIND);
        } else {
            // Enabled indicator: filled dot near the row's right edge.
            int dotCx = startX + width - RIGHT_PAD - INDICATOR_R;
            GuiRenderer.fillCircle(g, dotCx, cy, INDICATOR_R, dotCol);
        }

        if (!expanded) return;

        // Expanded: one unbroken left bar from just under the row to the last sub-setting, with
        // each sub-setting full-width and stacked beneath. Slot by each component's actual height.
        int y = startY + height;
        // Positions are set here each frame. mouseReleased, hitDragTarget and tooltipAt read the
        // values from the last frame drawn.
        for (Component<?> component : shown()) {
            component.startX = startX;
            component.startY = y;
            component.width = width;
            component.render(g, mouseX, mouseY, delta);
            y += component.height;
        }
        // The bar's height is the sum of the shown components' heights, and 0 when none are
        // visible.
        GuiRenderer.fill(g, startX, startY + height, 1, y - startY - height, Theme.EXPANDED_BAR);
    }

    /** Eased hover strength -> brightness ramp for the row name (dims slightly, brightens to full on hover). */
    private float nameAlpha(boolean hovered) {
        long now = System.nanoTime();
        // The first call uses dt 0, so hover starts at 0 instead of jumping. Easing runs at rate 9
        // per second toward 0 or 1.
        float dt = lastFrame == 0 ? 0 : (now - lastFrame) / 1_000_000_000f;
        lastFrame = now;
        hover += ((hovered ? 1f : 0f) - hover) * Math.min(1f, dt * 9f);
        return 0.8f + 0.2f * hover;
    }

    private void drawChevron(class_332 g, int x, int y, int color) {
        if (!expanded) {
            GuiRenderer.drawText(g, ">", x, y, color);
            return;
        }
        int w = GuiRenderer.textWidth(">");
        int h = GuiRenderer.textHeight();
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        // Push and pop keep the rotation from reaching later draws. Drawing at minus half the size
        // centres the glyph on the pivot, so it turns to point down.
        pose.translate(x + w / 2.0f, y + h / 2.0f); // rotate about the glyph's center
        pose.rotate((float) Math.PI / 2f);
        GuiRenderer.drawText(g, ">", -w / 2, -h / 2, color);
        pose.popMatrix();
    }

    @Override
    public void mouseReleased(class_11909 event) {
        double[] v = GuiRenderer.toVirtual(event.comp_4798(), event.comp_4799());
        // Each interactive element handles only its own release, based on the same hover box it renders with.
        if (isHovered(v[0], v[1], startX, startY, width, height)) {
            // A left release for which event.method_74239() holds is routed as button 2, the same
            // as a middle click.
            onRowClicked(event.method_74245() == 0 && event.method_74239() ? 2 : event.method_74245());
            return;
        }
        if (!expanded) return;
        // Components are stacked without overlap, so at most one is hovered.
        for (Component<?> component : shown()) {
            if (isHovered(v[0], v[1], component.startX, component.startY, component.width, component.height)) {
                component.mouseReleased(event);
                return;
            }
        }
    }

    @Override
    public Element hitDragTarget(double vx, double vy) {
        // Only a visible sub-setting of an expanded row can be a drag target; the component decides.
        if (!expanded) return null;
        for (Component<?> c : shown()) {
            if (isHovered(vx, vy, c.startX, c.startY, c.width, c.height)) return c.hitDragTarget(vx, vy);
        }
        return null;
    }

    private void onRowClicked(int button) {
        switch (button) {
            case 0 -> module.toggle();             // left: toggle
            case 1 -> setExpanded(!expanded);      // right: expand / collapse settings
            case 2 -> {                            // middle: start or cancel listening for a keybind
                // Cancelling here leaves the binding alone. Ending listening with a mouse press
                // instead clears it through onMouseDown.
                if (isFocused()) blur();
                else startListening();
            }
        }
    }

    /** Tooltip for whatever row/setting of this entry is under the cursor, else null. Takes virtual coords. */
    public String tooltipAt(double vx, double vy) {
        int nameW = GuiRenderer.textWidth(module.getName());
        // The hover box covers the name plus 2px on each side.
        if (isHovered(vx, vy, startX + NAME_X - 2, startY, nameW + 4, height)) {
            if (!DonutHax.licenseManager.allows(module)) {
                // The bundle note comes first, then the description on a new line if it isn't
                // blank.
                return "Part of the DonutHax Bundle."
                        + (blankToNull(module.getDescription()) == null ? "" : "\n" + module.getDescription());
            }
            return blankToNull(module.getDescription());
        }
        if (!expanded) return null;
        for (Component<?> c : shown()) {
            String tip = c.tooltipAt(vx, vy);
            if (tip != null) return tip;
        }
        return null;
    }

    static String blankToNull(String s) {
        return (s == null || s.isBlank()) ? null : s;
    }

    private void setExpanded(boolean value) {
        if (value && components.isEmpty()) return; // nothing to reveal
        expanded = value;
        // Components being hidden lose keyboard focus, so a collapsed input can't keep taking
        // keys.
        if (!expanded) components.forEach(Element::blur); // release keyboard focus on any component being collapsed away
    }

    public Module getModule() {
        return module;
    }
}
