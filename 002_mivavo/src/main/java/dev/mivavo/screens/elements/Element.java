package dev.mivavo.screens.elements;

import dev.mivavo.utility.render.GuiRenderer;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class Element {

    /**
     * Only one element holds focus at a time, and it is shared across every instance.
     */
    public static Element focused = null;
    protected final class_310 mc = class_310.method_1551();

    public String name = "";
    public int startX, startY, width, height;

    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {}

    public void mouseReleased(class_11909 event) {}

    public void mouseDragged(class_11909 event, double scrollX, double scrollY) {}

    public void onKey(int keyCode) {}

    public void onKey(class_11908 input) { onKey(input.comp_4795()); }

    public void onChar(char c) {}

    public void focus() {
        // The previous holder is blurred first so that its own cleanup runs before focus moves
        // here.
        if (focused != null && focused != this) focused.blur();
        focused = this;
    }

    public void blur() {
        if (focused == this) focused = null;
    }

    public boolean onMouseDown(boolean hovered) {
        // A press outside this element drops its focus. Returning false leaves the press
        // unconsumed.
        if (!hovered) blur();
        return false;
    }

    public boolean isFocused() {
        return focused == this;
    }

    public void dragEnded() {}

    public int totalHeight() {
        return height;
    }

    /** Returns the element that drags to a virtual mouse position should be routed to. */
    public Element hitDragTarget(double mouseX, double mouseY) {
        return this;
    }

    public boolean isHovered(double mouseX, double mouseY, float startX, float startY, float width, float height) {
        return dev.mivavo.utility.render.GuiRenderer.isHovered(mouseX, mouseY, startX, startY, width, height);
    }
}
