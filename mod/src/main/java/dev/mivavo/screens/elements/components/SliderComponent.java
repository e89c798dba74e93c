package dev.mivavo.screens.elements.components;

import dev.mivavo.module.settings.NumberSetting;
import dev.mivavo.screens.Theme;
import dev.mivavo.screens.elements.Element;
import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_11909;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * Just a normal drag slider
 */
public class SliderComponent extends Component<Number> {
    // Metrics
    private static final int ROW_HEIGHT = 22;
    private static final int TRACK_OFFSET = 17;
    private static final int TRACK_HEIGHT = 3;
    private static final int HANDLE_R = 4;
    private static final int HIT_HALF_H = 6;

    // Currently holding the handle
    private boolean dragging;

    public SliderComponent(NumberSetting<?> setting) {
        super(setting);
        this.height = ROW_HEIGHT;
    }

    // Convenience reachthroughs
    private NumberSetting<?> number() { return (NumberSetting<?>) setting; }
    private double lo() { return number().getMin().doubleValue(); }
    private double hi() { return number().getMax().doubleValue(); }

    // Where the track starts and end
    private int trackStart() { return startX + PAD; }
    /**
     * The track runs to the right edge, because the value is drawn on the text line rather than at
     * the track end.
     */
    private int trackEnd() { return rightEdge(); }
    // Track position of y
    private int trackY() { return startY + TRACK_OFFSET; }

    // Where handles are based on the setting value
    private int handleX() {
        double span = hi() - lo();
        // When the span is zero or negative, the handle stays at the track start.
        double t = span <= 0 ? 0 : (setting.getValue().doubleValue() - lo()) / span;
        return trackStart() + (int) Math.round(Math.max(0, Math.min(1, t)) * (trackEnd() - trackStart()));
    }

    // Snap step: the setting's own, else 1 for whole types or a hundredth of the range
    private double step() {
        if (number().getStep() != null) return number().getStep().doubleValue();
        String type = number().getNumberType();
        // For example, a decimal range of 0 to 5 gives a step of 0.05.
        return type.equals("Integer") || type.equals("Long") ? 1 : (hi() - lo()) / 100.0;
    }

    // Sets the value from where the mouse x has been dragged along the track
    private void setFromMouse(double mouseX) {
        double t = Math.max(0, Math.min(1, (mouseX - trackStart()) / (trackEnd() - trackStart())));
        double step = step();
        // Snap points are counted from lo, so they land on lo + k * step. For example, lo 0, hi
        // 10, step 1 and t 0.46 give 4.6, which rounds to 5.
        double value = lo() + Math.round(t * (hi() - lo()) / step) * step;
        // Clamp, then round to prevent float noise
        value = Math.max(lo(), Math.min(hi(), value));
        // For example, 0.30000000000000004 becomes 0.3.
        setting.setValue(NumberInputComponent.coerce(Math.round(value * 1000) / 1000.0, number().getNumberType()));
    }

    @Override
    public Element hitDragTarget(double vx, double vy) {
        if (!isHovered(vx, vy, trackStart() - HANDLE_R, trackY() - HIT_HALF_H, trackEnd() - trackStart() + HANDLE_R * 2, HIT_HALF_H * 2F)) return null;
        // A press anywhere on the track jumps the value there immediately, before any drag.
        this.dragging = true;
        setFromMouse(vx);
        return this;
    }

    @Override
    public void mouseDragged(class_11909 event, double dragX, double dragY) {
        if (!dragging) return;
        setFromMouse(GuiRenderer.toVirtual(event.comp_4798(), event.comp_4799())[0]);
    }

    @Override
    public void dragEnded() {
        dragging = false;
    }

    @Override
    public void mouseReleased(class_11909 event) {
        // Middle click to reset to the setting default
        if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) setting.resetValue();
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float delta) {
        drawRow(g, Theme.DISABLED);
        String value = NumberInputComponent.format(setting.getValue()) + number().getSuffix();
        GuiRenderer.drawTextRight(g, value, rightEdge(), textY(), dragging ? Theme.EDITING : Theme.ENABLED);

        int handleX = handleX(), trackY = trackY();
        // Track
        GuiRenderer.fillRounded(g, trackStart(), trackY - TRACK_HEIGHT / 2, trackEnd() - trackStart(), TRACK_HEIGHT, TRACK_HEIGHT / 2, Theme.DOT_OFF);
        // Filled part of the track up to the handle
        GuiRenderer.fillRounded(g, trackStart(), trackY - TRACK_HEIGHT / 2, handleX - trackStart(), TRACK_HEIGHT, TRACK_HEIGHT / 2, Theme.DOT_ON);
        // Drag handle
        GuiRenderer.fillCircle(g, handleX, trackY, HANDLE_R, dragging ? Theme.EDITING : Theme.ENABLED);
    }
}
