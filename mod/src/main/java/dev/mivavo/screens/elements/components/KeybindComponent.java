/*
 * Shows a key binding as a pill and captures the next key while focused. A left or right release
 * starts listening and stamps listenStartTime for the blinking dots; a second release cancels.
 * onKey stores the pressed code, except Escape, and always blurs. onMouseDown stores -1 and blurs.
 * A middle release restores the default.
 */
package dev.mivavo.screens.elements.components;

import dev.mivavo.module.settings.KeybindSetting;
import dev.mivavo.screens.Theme;
import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_11909;
import net.minecraft.class_332;

public class KeybindComponent extends Component<Integer> {

    private long listenStartTime;

    public KeybindComponent(KeybindSetting setting) { super(setting); }

    /** Claims the press, clears the binding and stops listening. */
    @Override
    public boolean onMouseDown(boolean inside) {
        setting.setValue(-1);
        blur();
        return true;
    }

    /** Binds the pressed key; Escape (256) stops listening without binding. */
    @Override
    public void onKey(int keyCode) {
        if (keyCode != 256) setting.setValue(keyCode);
        blur();
    }

    @Override
    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
        drawRow(graphics, Theme.DISABLED);

        // -1 means unbound, which shows as "None" in the KEYBIND color.
        boolean bound = setting.getValue() != -1;
        String text = isFocused() ? NumberInputComponent.blinkDots(listenStartTime)
                : bound ? ((KeybindSetting) setting).getKeyName() : "None";
        int color = isFocused() ? Theme.EDITING : bound ? Theme.ENABLED : Theme.KEYBIND;

        // While listening, size the pill for the widest dot count.
        int pillW = GuiRenderer.textWidth(isFocused() ? "..." : text) + 6;
        // The pill is right-aligned at rightEdge with 3 px of padding on each side of the text.
        int pillX = rightEdge() - pillW;
        int pillH = 10;
        // The pill is centered vertically in the row, and the text uses the shared textY baseline.
        GuiRenderer.fillRounded(graphics, pillX, startY + (height - pillH) / 2, pillW, pillH, 2, Theme.KEY_PILL);
        GuiRenderer.drawText(graphics, text, pillX + 3, textY(), color);
    }

    @Override
    public void mouseReleased(class_11909 event) {
        if (event.method_74245() == 0 || event.method_74245() == 1) {
            // Clicking again while listening stops without changing the binding.
            if (isFocused()) blur();
            else { focus(); listenStartTime = System.currentTimeMillis(); }
        } else if (event.method_74245() == 2) {
            setting.resetValue();
            blur();
        }
    }
}
