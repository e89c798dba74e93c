// Stand-in for Minecraft 1.21.11's NativeImage (class_1011): an ARGB image in memory; using it after close() fails
// like the real one.
package net.minecraft;

import java.util.function.IntUnaryOperator;

public final class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * The useStb flag is ignored here, so pixels always start zeroed; the real image leaves its
     * memory uncleared when the flag is false.
     */
    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    public int method_61940(int x, int y) {
        return pixels[index(x, y)];
    }

    public void method_61941(int x, int y, int argb) {
        pixels[index(x, y)] = argb;
    }

    /** A new image with the operator applied to each pixel. */
    public class_1011 method_48462(IntUnaryOperator operator) {
        index(0, 0);
        class_1011 copy = new class_1011(width, height, false);
        for (int i = 0; i < pixels.length; i++) copy.pixels[i] = operator.applyAsInt(pixels[i]);
        return copy;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
