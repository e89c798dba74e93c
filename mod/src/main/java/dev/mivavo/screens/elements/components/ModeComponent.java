/*
 * Shows the current mode right-aligned in a setting row. On release, a left click moves one mode
 * forward, a right click moves one back and a middle click resets; any other button does nothing.
 */
package dev.mivavo.screens.elements.components;

import dev.mivavo.module.settings.ModeSetting;
import dev.mivavo.screens.Theme;
import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_11909;
import net.minecraft.class_332;

public class ModeComponent extends Component<String> {

    public ModeComponent(ModeSetting setting) { super(setting); }

    @Override
    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
        drawRow(graphics, Theme.DISABLED);
        GuiRenderer.drawTextRight(graphics, setting.getValue(), rightEdge(), textY(), Theme.ENABLED);
    }

    @Override
    public void mouseReleased(class_11909 event) {
        // The cast holds because the constructor only accepts a ModeSetting.
        ModeSetting mode = (ModeSetting) setting;
        switch (event.method_74245()) {
            case 0 -> mode.cycle(1);
            case 1 -> mode.cycle(-1);
            case 2 -> mode.resetValue();
        }
    }
}
