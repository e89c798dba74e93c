// Stand-in for Minecraft 1.21.11's Window (class_1041): framebuffer size and GUI scale. The auto scale (GUI scale 0)
// is the largest whole factor that keeps the scaled size at least 320x240, and a chosen scale is capped by it; the
// scaled size is the framebuffer size divided by the factor, rounded up.
package net.minecraft;

public final class class_1041 {
    private int width = 854, height = 480;
    private int guiScale;
    private int scaleFactor, scaledWidth, scaledHeight;

    public class_1041() {
        update();
    }

    /** Resizes the framebuffer; the client re-inits the open screen afterwards. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        update();
    }

    /** The GUI scale option: 0 for auto, otherwise the wanted factor. */
    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
        update();
    }

    private void update() {
        int factor = 1;
        while (factor != guiScale && width / (factor + 1) >= 320 && height / (factor + 1) >= 240) factor++;
        scaleFactor = factor;
        scaledWidth = (width + factor - 1) / factor;
        scaledHeight = (height + factor - 1) / factor;
    }

    public double method_4495() {
        return scaleFactor;
    }

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    /** The native window handle; there is no native window, so 0. */
    public long method_4490() {
        return 0L;
    }
}
