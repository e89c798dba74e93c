package dev.mivavo.screens.elements;

import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Base for all GUI pieces. Every hook is a no-op, and focus is tracked in one static slot.
 */
public class Element {
    /**
     * The element currently receiving keyboard input.
     * Shared so the screen can route keys to whichever element is capturing them.
     */
    public static Element focused = null;

    protected final class_310 mc = class_310.method_1551();

    public String name = "";
    // Layout geometry in virtual GUI units; each subclass positions its own children.
    public int startX, startY;
    /**
     * height is the fixed size for components. ModuleEntry adds its expanded settings through
     * totalHeight().
     */
    public int width, height;

    // Empty base implementations so the screen can invoke every lifecycle hook on any element without per-type dispatch.

    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    public void mouseReleased(class_11909 event) {
    }

    public void mouseDragged(class_11909 event, double deltaX, double deltaY) {
    }

    /** Called on a mouse press; a press outside the element drops its focus. Return true if consumed. */
    public boolean onMouseDown(boolean inside) {
        // The base never consumes a press. Subclasses return true to claim it.
        if (!inside) blur();
        return false;
    }

    /** Called for every key press while this element {@link #isFocused()}. */
    public void onKey(int keyCode) {
    }

    public void onKey(class_11908 input) { onKey(input.comp_4795()); }

    /** Called for printable characters while this element is focused. */
    public void onChar(char c) {
    }

    /** Make this the element receiving keyboard input (displacing whichever element held it before). */
    public void focus() {
        // At most one element is focused at a time. The previous holder gets blur() so any
        // override of it runs.
        if (focused != null && focused != this) focused.blur();
        focused = this;
    }

    /** Stop receiving keyboard input if currently focused. */
    public void blur() {
        // This is a no-op when another element holds focus, so a late blur can't take focus from
        // the new holder.
        if (focused == this) focused = null;
    }

    public boolean isFocused() {
        return focused == this;
    }

    /** Notified once on mouse release so capturing elements (e.g. a slider) can end a drag. */
    public void dragEnded() {
    }

    /** Height this element occupies in a category panel. Components are fixed ({@code height}); module rows override since their expanded height isn't fixed. */
    public int totalHeight() {
        return height;
    }

    /** Element to drag for a press at ({@code vx},{@code vy}), or {@code null} if nothing should be dragged. */
    public Element hitDragTarget(double vx, double vy) {
        // By default the whole element is the drag target. Containers override this to pick a
        // child or nothing.
        return this;
    }

    /** Whether the mouse is inside the given box. */
    public boolean isHovered(double mouseX, double mouseY, float startX, float startY, float width, float height) {
        return GuiRenderer.isHovered(mouseX, mouseY, startX, startY, width, height);
    }
}
