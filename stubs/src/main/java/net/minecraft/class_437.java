// Stand-in for Minecraft 1.21.11's Screen (class_437): title, scaled size, child elements with focus and dragging,
// Esc to close, and the Fabric API screen events (AFTER_INIT, remove, afterRender and the per-screen allow events).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.impl.client.screen.ScreenEventSet;

import org.lwjgl.glfw.GLFW;

public class class_437 implements class_4069 {
    protected final class_2561 field_22785;
    protected final class_310 field_22787 = class_310.method_1551();
    public int field_22789;
    public int field_22790;
    /** The Fabric events of this screen, renewed on every init. */
    public ScreenEventSet standinEvents = new ScreenEventSet();
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    /** Init at the given scaled size: clears the children, runs method_25426, then fires AFTER_INIT. */
    public final void method_25423(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = null;
        dragging = false;
        standinEvents = new ScreenEventSet();
        method_25426();
        // Only AFTER_INIT fires in this stub, while Fabric also fires BEFORE_INIT before
        // method_25426 runs.
        ScreenEvents.AFTER_INIT.invoker().afterInit(field_22787, this, width, height);
    }

    protected void method_25426() {
    }

    /** Called by the client when this screen is replaced or closed: method_25432, then the screen's remove event. */
    public final void standinRemove() {
        method_25432();
        standinEvents.remove.invoker().onRemove(this);
    }

    public void method_25432() {
    }

    /** One frame: method_25394, then the screen's afterRender event. */
    public final void standinRender(class_332 context, int mouseX, int mouseY, float delta) {
        method_25394(context, mouseX, mouseY, delta);
        standinEvents.afterRender.invoker().afterRender(this, context, mouseX, mouseY, delta);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the background is drawn in this stub, while Minecraft's screen then renders each
        // added drawable widget.
        method_25420(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25393() {
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : children) {
            if (!child.method_25402(click, doubled)) continue;
            focused = child;
            if (click.method_74245() == 0) dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() != 0 || !dragging) return false;
        dragging = false;
        return focused != null && focused.method_25406(click);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return focused != null && dragging && click.method_74245() == 0 && focused.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : children) {
            if (child.method_25405(mouseX, mouseY)) return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        // Tab and arrow-key focus navigation, which Minecraft's screen handles on key presses, is
        // missing in this stub.
        return focused != null && focused.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return focused != null && focused.method_25400(input);
    }
}
