/*
 * Draws a setting row with an animated on/off switch and, on mouse release, flips or resets its
 * boolean. Each render first calls animate to ease progress and hover toward their targets.
 * progress then blends the name, track and knob colors and places the knob. The gap between
 * progress and its target stretches the knob while it slides. An AutoSellSetting that is not
 * available shows its status text instead, and clicks on it request access rather than toggling.
 */
package dev.mivavo.screens.elements.components;

import dev.mivavo.module.settings.AutoSellSetting;
import dev.mivavo.module.settings.BooleanSetting;
import dev.mivavo.screens.Theme;
import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_11909;
import net.minecraft.class_332;

public class BooleanComponent extends Component<Boolean> {

    private static final int TRACK_W = 20;
    private static final int TRACK_H = 6;
    private static final int KNOB_R = 5;
    private static final int KNOB_INSET = 2;
    private static final int STRETCH = 3;
    private static final float SPEED = 14f;

    private static final int TRACK_ON = GuiRenderer.argb(130, 0x00, 0x6A, 0xFF);

    /**
     * -1 is a sentinel: the first animate call snaps straight to the current value, so a new row
     * doesn't slide in from off.
     */
    private float progress = -1f;
    private float hover;
    private long lastFrame;

    public BooleanComponent(BooleanSetting setting) { super(setting); }

    private void animate(boolean hovered) {
        float target = setting.getValue() ? 1f : 0f;
        long now = System.nanoTime();
        if (progress < 0f) {
            progress = target;
        } else {
            // k is the share of the remaining gap closed this frame: elapsed seconds times SPEED,
            // capped at 1. A 16 ms frame gives 0.016 * 14 = 0.224. A stall of more than about 71
            // ms snaps to the target.
            float k = Math.min(1f, (now - lastFrame) / 1e9f * SPEED);
            progress += (target - progress) * k;
            hover += ((hovered ? 1f : 0f) - hover) * k;
        }
        lastFrame = now;
    }

    @Override
    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (setting instanceof AutoSellSetting paid && !paid.available()) {
            drawRow(graphics, Theme.DISABLED);
            GuiRenderer.drawTextRight(graphics, paid.status(), rightEdge(), textY(), Theme.EDITING);
            return;
        }

        animate(isHovered(mouseX, mouseY, startX, startY, width, height));
        float target = setting.getValue() ? 1f : 0f;
        float moving = Math.abs(target - progress);

        drawRow(graphics, GuiRenderer.lerpColor(Theme.DISABLED, Theme.ENABLED, progress));

        int trackX = rightEdge() - TRACK_W;
        int cy = startY + height / 2;
        GuiRenderer.fillRounded(graphics, trackX, cy - TRACK_H / 2, TRACK_W, TRACK_H, TRACK_H / 2,
                GuiRenderer.lerpColor(Theme.DOT_OFF, TRACK_ON, progress));

        int knobColor = GuiRenderer.lerpColor(Theme.DISABLED, Theme.ENABLED, progress);
        // travel is 20 - 2 * 2 = 16, so the knob center runs from trackX + 2 when off to trackX +
        // 18 when on.
        int travel = TRACK_W - KNOB_INSET * 2;
        int knobX = trackX + KNOB_INSET + Math.round(progress * travel);
        // The halo alpha peaks at 45 + 35 = 80 when the switch is fully on and hovered.
        GuiRenderer.fillCircle(graphics, knobX, cy, KNOB_R + 3,
                GuiRenderer.withAlpha(knobColor, Math.round(45 * progress + 35 * hover)));
        // The knob widens by up to 3 px, split evenly across both sides, while far from its
        // target, and drops back to 0 at rest.
        int stretch = Math.round(STRETCH * moving);
        GuiRenderer.fillRounded(graphics, knobX - KNOB_R - stretch / 2, cy - KNOB_R,
                KNOB_R * 2 + stretch, KNOB_R * 2, KNOB_R, knobColor);
    }

    @Override
    public void mouseReleased(class_11909 event) {
        if (setting instanceof AutoSellSetting paid && !paid.available()) {
            // Buttons 0 and 1 both toggle, button 2 resets, and any other button is ignored.
            if (event.method_74245() == 0 || event.method_74245() == 1) paid.requestAccess();
            return;
        }
        if (event.method_74245() == 0 || event.method_74245() == 1) setting.setValue(!setting.getValue());
        else if (event.method_74245() == 2) setting.resetValue();
    }
}
