package dev.mivavo.screens.elements.components;

import dev.mivavo.module.settings.RangeSetting;
import dev.mivavo.screens.Theme;
import dev.mivavo.screens.elements.Element;
import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_11909;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * A min-max slider
 */
public class RangeComponent extends Component<Number>
{
    // Metrics
    private static final int ROW_HEIGHT = 26;
    private static final int TRACK_OFFSET = 18;
    private static final int TRACK_HEIGHT = 3;
    private static final int HANDLE_R = 4;
    private static final int LABEL_GAP = 7; // Spacing
    private static final int HIT_HALF_H = 6;
    private static final int NONE = -1;
    // Ends
    private static final int MIN = 0, MAX = 1;

    // Min/max setting
    private final RangeSetting<Number> range;

    // Which end the mouse is grabbing, NONE when not dragging
    // Decided once on the press - whichever handle is nearest
    private int active = NONE;
    // True when the press grabbed a handle, so its release isn't taken as a label click
    private boolean grabbed = false;

    // --- Edit state ---
    private boolean editingMax;
    private String inputBuffer = "";
    private long editStartTime;

    public RangeComponent(RangeSetting<?> setting) {
        super(setting);
        // Unchecked cast. Values are only handled as Number from here on.
        this.range = (RangeSetting<Number>) setting;
        this.height = ROW_HEIGHT;
    }

    // Extra tooltip line explaining how the range is used
    @Override
    protected String extraTooltip() {
        return "\nEach time, a random value between the two handles is used, so it never"
                + " repeats exactly.";
    }

    // Convenience reachthrough
    private double lo() { return range.getMin().doubleValue(); }
    private double hi() { return range.getMax().doubleValue(); }

    // Where track sits
    private int trackY() { return startY + TRACK_OFFSET; }
    // Room reserved for the numbers at each end of the track
    private int labelWidth() {
        // The width comes from the bounds, not the current values, so the track length stays the
        // same while the handles move.
        return Math.max(GuiRenderer.textWidth(NumberInputComponent.format(range.getMin())), GuiRenderer.textWidth(NumberInputComponent.format(range.getMax())));
    }
    // Where the track starts and ends
    private int trackStart() { return startX + PAD + labelWidth() + LABEL_GAP; }
    private int trackEnd() { return rightEdge() - labelWidth() - LABEL_GAP; }

    // Where handles are
    // They are based on values set on the range
    private int handleX(Number value) {
        double span = hi() - lo();
        // When the span is zero or negative, both handles sit at the track start instead of
        // dividing by zero.
        double t = span <= 0 ? 0 : (value.doubleValue() - lo()) / span;
        // Values outside the bounds are pinned to the ends. For example, with lo 0, hi 10, value
        // 2.5 and a 100 px track, the handle sits 25 px in.
        return trackStart() + (int) Math.round(Math.max(0, Math.min(1, t)) * (trackEnd() - trackStart()));
    }

    // Point on the track
    private boolean onTrack(double vx, double vy) {
        // The hit box reaches a handle radius past each end and HIT_HALF_H above and below, so it
        // is 12 px tall.
        return isHovered(vx, vy, trackStart() - HANDLE_R, trackY() - HIT_HALF_H, trackEnd() - trackStart() + HANDLE_R * 2, HIT_HALF_H * 2F);
    }

    // Whether the number at one end is hovered, editing its handle when clicked
    private boolean onLabel(double vx, double vy, boolean max) {
        // The min label is left-aligned after the row indent. The max label ends at the right
        // edge.
        int x = max ? rightEdge() - labelWidth() : startX + PAD;
        return isHovered(vx, vy, x, trackY() - HIT_HALF_H, labelWidth(), HIT_HALF_H * 2F);
    }

// DRAGGING

    @Override
    public Element hitDragTarget(double vx, double vy) {
        // Default
        this.grabbed = false;
        // A press off the track leaves grabbed false, so its release can count as a label click.
        if (!onTrack(vx, vy)) return null;
        // Grab the handle that the cursor is closer to
        int minX = handleX(range.getMinValue());
        int maxX = handleX(range.getMaxValue());
        double dMin = Math.abs(vx - minX), dMax = Math.abs(vx - maxX);
        // On a tie, such as stacked handles, a press left of the min handle takes MIN and anything
        // else takes MAX. This lets stacked handles be pulled apart in either direction.
        active = dMin < dMax ? MIN : dMin > dMax ? MAX : vx < minX ? MIN : MAX;

        this.grabbed = true;
        // Starting a drag abandons a typed edit without committing it.
        blur(); // you're mid-edit and started dragging
        dragTo(vx);
        return this;
    }

    @Override
    public void mouseDragged(class_11909 event, double dragX, double dragY) {
        if (active == NONE) return;
        dragTo(GuiRenderer.toVirtual(event.comp_4798(), event.comp_4799())[0]);
    }

    @Override
    public void dragEnded() {
        active = NONE;
    }

    // Converts the mouse x location into a value and apply it to the grabbed handle
    // Whole types snap to integers, decimals snap to 0.1
    private void dragTo(double mouseX) {
        double span = hi() - lo();
        // A zero or inverted span leaves both values untouched.
        if (span <= 0) return;

        double t = Math.max(0, Math.min(1, (mouseX - trackStart()) / (trackEnd() - trackStart())));
        double value = lo() + t * span;

        String type = range.getNumberType();
        boolean whole = type.equals("Integer") || type.equals("Long");
        // For example, with lo 0, hi 10 and t 0.437, the value is 4.37, giving 4.4 for decimals or
        // 4 for whole types.
        value = whole ? Math.round(value) : Math.round(value * 10) / 10.0;

        // Each handle is clamped against the other, so min never passes max, though the two may
        // meet.
        if (active == MIN)
            range.setMinValue(NumberInputComponent.coerce(Math.min(value, range.getMaxValue().doubleValue()), type));
        else
            range.setMaxValue(NumberInputComponent.coerce(Math.max(value, range.getMinValue().doubleValue()), type));
    }

// EDITING

    private void startEditing(boolean max) {
        focus();
        this.editingMax = max;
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
            // Commit bounded by the other handle
            double min = editingMax ? range.getMinValue().doubleValue() : lo();
            double max = editingMax ? hi() : range.getMaxValue().doubleValue();
            Number parsed = NumberInputComponent.parse(inputBuffer, range.getNumberType(), min, max);
            if (parsed != null) {
                if (editingMax) range.setMaxValue(parsed); else range.setMinValue(parsed);
            }
            blur();
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            blur();
        } else {
            String next = NumberInputComponent.editBuffer(inputBuffer, keyCode);
            if (next == null) blur(); else inputBuffer = next;
        }
    }

    // Middle click resets, releasing on a label toggles editing it
    @Override
    public void mouseReleased(class_11909 event) {
        if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            range.resetValue();
            blur();
            return;
        }
        // Release ends a handle drag, not a label click
        if (grabbed) { grabbed = false; return; }
        double[] pos = GuiRenderer.toVirtual(event.comp_4798(), event.comp_4799());
        // MIN != 0 is false and MAX != 0 is true, so the loop checks the min label first and then
        // the max label.
        for (boolean max : new boolean[] { MIN != 0, MAX != 0 }) { // Checks min and max
            if (!onLabel(pos[0], pos[1], max)) continue;
            // Clicking the label being edited cancels. Clicking the other label switches ends and
            // starts with an empty buffer.
            if (isFocused() && editingMax == max) blur(); else startEditing(max);
            return;
        }
    }

// RENDERING

    private boolean editing(boolean max) { return isFocused() && editingMax == max; }

    // Text sits at each end, turns into editable buffer while focused
    private String labelText(boolean max) {
        if (editing(max)) return inputBuffer.isEmpty() ? NumberInputComponent.blinkDots(editStartTime) : inputBuffer;
        return NumberInputComponent.format(max ? range.getMaxValue() : range.getMinValue());
    }

    // Editing colour while dragging or editing that end, enabled colour otherwise
    private int labelColor(boolean max) {
        boolean dragging = active == (max ? MAX : MIN);
        return dragging || editing(max) ? Theme.EDITING : Theme.ENABLED;
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float delta) {
        drawRow(g, Theme.DISABLED);
        // The suffix appears once on the text line, since the end labels omit it.
        GuiRenderer.drawTextRight(g, range.getSuffix().trim(), rightEdge(), textY(), Theme.DISABLED);

        int trackY = trackY();
        int minX = handleX(range.getMinValue()), maxX = handleX(range.getMaxValue());

        // Track and handles
        GuiRenderer.fillRounded(g, trackStart(), trackY - TRACK_HEIGHT / 2, trackEnd() - trackStart(), TRACK_HEIGHT, TRACK_HEIGHT / 2, Theme.DOT_OFF);
        // The highlighted part spans only the selected interval between the two handles.
        GuiRenderer.fillRounded(g, minX, trackY - TRACK_HEIGHT / 2, maxX - minX, TRACK_HEIGHT, TRACK_HEIGHT / 2, Theme.DOT_ON);
        GuiRenderer.fillCircle(g, minX, trackY, HANDLE_R, active == MIN ? Theme.EDITING : Theme.ENABLED);
        GuiRenderer.fillCircle(g, maxX, trackY, HANDLE_R, active == MAX ? Theme.EDITING : Theme.ENABLED);

        // The min&max values
        int labelY = trackY - GuiRenderer.textHeight() / 2;
        // MIN != 0 is false here, which selects the min end.
        GuiRenderer.drawText(g, labelText(MIN != 0), startX + PAD, labelY, labelColor(MIN != 0));
        GuiRenderer.drawTextRight(g, labelText(MAX != 0), rightEdge(), labelY, labelColor(MAX != 0));
    }
}
