// Stand-in for Minecraft 1.21.11's DrawContext (class_332): keeps the pose stack, the scissor stack and the render
// state that takes submitted GUI elements in order. The stand-in renderer draws nothing, so fills, borders and items
// submit nothing.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;

public class class_332 {
    public final RenderState field_59826 = new RenderState();
    public final ScissorStack field_44659 = new ScissorStack();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    /** One context per frame, as the client makes it. */
    public class_332(class_310 client) {
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** fillGradient */
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    /** drawBorder */
    public void method_73198(int x, int y, int width, int height, int color) {
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
    }

    /** enableScissor: clips later elements to the rectangle, mapped by the current pose, within the current clip. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        field_44659.push(new class_8030(x1, y1, x2 - x1, y2 - y1).method_65185(pose));
    }

    /** disableScissor */
    public void method_44380() {
        field_44659.pop();
    }

    /** createNewRootLayer: later elements go on a new layer above everything submitted so far. */
    public void method_71048() {
        field_59826.layer++;
    }

    /** The elements submitted this frame, in order, with the layer each went on. */
    public static final class RenderState {
        public final List<class_11244> elements = new ArrayList<>();
        public final List<Integer> layers = new ArrayList<>();
        private int layer;

        public void method_70919(class_11244 element) {
            elements.add(element);
            layers.add(layer);
        }
    }

    public static final class ScissorStack {
        private final Deque<class_8030> stack = new ArrayDeque<>();

        void push(class_8030 rect) {
            class_8030 top = stack.peekLast();
            stack.addLast(top == null ? rect : top.intersection(rect));
        }

        void pop() {
            if (stack.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
            stack.removeLast();
        }

        /** The current clip, or null when nothing is clipped. */
        public class_8030 method_70863() {
            return stack.peekLast();
        }
    }
}
