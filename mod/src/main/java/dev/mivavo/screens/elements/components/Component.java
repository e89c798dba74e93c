package dev.mivavo.screens.elements.components;

import dev.mivavo.module.settings.Setting;
import dev.mivavo.screens.Theme;
import dev.mivavo.screens.elements.Element;
import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_332;

/**
 * Base class for a single setting's row inside an open module — the small
 * control the user actually interacts with. Every setting type has a
 * matching subclass (see {@link BooleanComponent}, {@link ModeComponent},
 * etc.).
 *
 * <p>Layout contract: a component is a fixed {@link #HEIGHT}-tall row.
 * The tooltip hit-test covers the name label drawn in {@link #drawRow},
 * not the full row, so hovering over the right-side control doesn't
 * trigger the description tooltip.
 *
 * @param <T> the setting's value type.
 */
public abstract class Component<T> extends Element {

    /**
     * Height of the name row. Taller subclasses keep this as their top row and grow the height
     * field below it.
     */
    public static final int HEIGHT = 15;

    /** Horizontal padding applied to both edges of the component row. */
    protected static final int PAD = 9;

    protected static final int DOT_R = 3;

    /** The setting this component edits — its type matches the subclass. */
    protected final Setting<T> setting;

    /**
     * Base constructor. Subclasses must call this with their
     * type-matched setting. Height starts at {@link #HEIGHT}.
     *
     * @param setting the setting backing this component.
     */
    protected Component(Setting<T> setting) {
        this.setting = setting;
        // Subclasses with extra content raise height later; textY() and tooltipAt() keep using
        // HEIGHT.
        this.height = HEIGHT;
    }

    /** @return the {@link Setting} this component graphically controls. */
    public Setting<T> getSetting() {
        return setting;
    }

    /** @return the y coordinate for inline text in the row. */
    protected int textY() {
        // Uses HEIGHT rather than height, so the label stays centered in the top row even when the
        // component is taller.
        return startY + (HEIGHT - GuiRenderer.textHeight()) / 2;
    }

    /**
     * @return the x coordinate one padding unit from the row's right
     *         edge — the anchor for pills, toggles and slider tracks.
     */
    protected int rightEdge() {
        // Right-side controls are drawn ending at this x, so they keep a PAD margin from the edge.
        return startX + width - PAD;
    }

    /** Components are never drag targets. */
    @Override
    public Element hitDragTarget(double mx, double my) { return null; }

    /**
     * Decides whether to pop a tooltip for this component. The hit-test
     * only covers the row's name area (at least 40 wide, plus a 2px
     * margin on each side), not the full clickable width.
     *
     * @param mx virtual-coordinate mouse x.
     * @param my virtual-coordinate mouse y.
     * @return {@link Setting#getDescription()} plus
     *         {@link #extraTooltip()}, or {@code null} if there's no
     *         description or the cursor isn't over the name.
     */
    public String tooltipAt(double mx, double my) {
        // The 40 px floor keeps very short names easy to hover.
        int nameW = Math.max(GuiRenderer.textWidth(setting.getName()), 40);
        if (!isHovered(mx, my, startX + PAD - 2, startY,
                nameW + 4, HEIGHT)) return null;
        String d = setting.getDescription();
        // A null or blank description suppresses the whole tooltip, including extraTooltip().
        return d == null || d.isBlank() ? null : d + extraTooltip();
    }

    /**
     * Subclasses may append extra text to the tooltip. Default is
     * {@code ""}.
     */
    protected String extraTooltip() { return ""; }

    /**
     * Paints the common row chrome: panel background and the setting's
     * name in color {@code nameColor}. Right-side controls (toggle,
     * pill, slider) are the subclass's responsibility.
     *
     * @param graphics drawing context.
     * @param nameColor the name's render color.
     */
    protected void drawRow(class_332 graphics, int nameColor) {
        // Fills the full current height, so grown components get a single continuous background.
        GuiRenderer.fill(graphics, startX, startY, width, height, Theme.SETTINGS_BG);
        GuiRenderer.drawText(graphics, setting.getName(), startX + PAD, textY(), nameColor);
    }
}
