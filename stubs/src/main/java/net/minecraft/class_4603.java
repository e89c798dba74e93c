// Stand-in for Minecraft 1.21.11's InGameOverlayRenderer (class_4603): the fire overlay placement and the totem-pop
// animation clock. A pop shows the item for 40 ticks; each frame its progress sets where it floats and how large it
// is (the stand-in renderer computes the transform and draws nothing).
package net.minecraft;

public class class_4603 {
    private static final int TOTEM_TICKS = 40;
    private class_1799 field_59972;
    private int field_59973;
    private float offsetX, offsetY;

    /**
     * renderFireOverlay: lowers the caller's transform to the fire's height (0.3 below the view centre); the two fire
     * quads sit 0.24 to either side of it.
     */
    public static void method_23070(class_4587 matrices) {
        // The real overlay translates only inside each side's push; this lowering stays on the
        // caller's stack.
        matrices.translate(0F, -0.3F, 0F);
        for (int side = 0; side < 2; side++) {
            matrices.push();
            matrices.translate((side * 2 - 1) * 0.24F, 0F, 0F);
            matrices.pop();
        }
    }

    /** Starts the floating-item animation of a totem pop. */
    public void method_70938(class_1799 stack, class_5819 random) {
        field_59972 = stack;
        field_59973 = TOTEM_TICKS;
        offsetX = random.nextFloat() * 2F - 1F;
        offsetY = random.nextFloat() * 2F - 1F;
    }

    /** One tick of the animation; the item goes when the count runs out. */
    public void method_70937() {
        if (field_59973 > 0 && --field_59973 == 0) field_59972 = null;
    }

    /** One frame of the floating item on a screen of the given scaled size, applied to the caller's transform. */
    public void method_70939(class_4587 matrices, float tickDelta, int width, int height) {
        if (field_59972 == null || field_59973 <= 0) return;
        // The real animation eases progress through a polynomial and also rotates the item.
        float progress = (TOTEM_TICKS - field_59973 + tickDelta) / TOTEM_TICKS;
        float rise = progress * progress;
        float scale = 50F + 175F * (float) Math.sin(Math.min(1F, progress) * Math.PI);
        matrices.translate(width / 2F + offsetX * Math.abs((float) Math.sin(progress * 2F * Math.PI)) * width / 4F,
                height / 2F + offsetY * rise * height / 4F, -50F);
        matrices.method_22905(scale, -scale, scale);
    }
}
