// Stand-in for Minecraft 1.21.11's MatrixStack (class_4587): a stack of 4x4 transforms.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new Matrix4f());
    }

    /**
     * Only position matrices here; real entries also carry a normal matrix.
     */
    public Matrix4f peek() {
        return stack.getLast();
    }

    public void push() {
        stack.addLast(new Matrix4f(peek()));
    }

    public void pop() {
        if (stack.size() == 1) throw new IllegalStateException("Matrix stack underflow");
        stack.removeLast();
    }

    public void translate(float x, float y, float z) {
        peek().translate(x, y, z);
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        peek().scale(x, y, z);
    }
}
