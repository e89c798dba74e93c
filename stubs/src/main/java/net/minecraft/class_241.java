// Stand-in for Minecraft 1.21.11's Vec2f (class_241): a 2D vector (x sideways, y forward for movement input).
package net.minecraft;

public class class_241 {
    public static final class_241 ZERO = new class_241(0, 0);
    public final float x;
    public final float y;

    public class_241(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public class_241 method_35581() {
        float length = (float) Math.sqrt(x * x + y * y);
        return length < 1.0E-4F ? ZERO : new class_241(x / length, y / length);
    }
}
