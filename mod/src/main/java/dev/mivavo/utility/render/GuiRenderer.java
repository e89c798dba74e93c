package dev.mivavo.utility.render;

import dev.mivavo.DonutHax;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Single entry point for the module's 2D draw calls.
 * <ul>
 *   <li><b>Vanilla shapes</b> &mdash; {@link #fill}, {@link #border} and {@link #glow} draw directly through
 *       the GUI graphics context. The shadow/glow helpers approximate a soft falloff with nested
 *       translucent layers.</li>
 *   <li><b>Rounded shapes</b> &mdash; rounded fills and circles go through {@link Renderer2D}.</li>
 * </ul>
 */
public class GuiRenderer {
    /** Scale of the virtual surface the module UI is laid out on. */
    public static final double VIRTUAL_SCALE = 2.0;

    /**
     * Extra multiplier on top of {@link #VIRTUAL_SCALE}. Mouse input is divided by the combined factor in
     * {@link #toVirtual}.
     */
    public static float extraScale = 1.0f;

    /** Corner profiles, keyed by radius: solid-span + boundary-coverage arrays per row. */
    private static final class CornerProfile {
        /**
         * solid[row] is the whole-pixel horizontal extent of the arc in that row,
         * floor(sqrt(r²-dy²)), capped at r. frac[row] is the leftover fraction, used later as
         * antialias coverage. For r = 4, row 0 has dy = 3, so lenF = sqrt(7) ≈ 2.646, solid = 2
         * and frac ≈ 0.646. Row 3 has dy = 0, so solid = 4 and frac = 0.
         */
        final int[] solid;
        final float[] frac;

        CornerProfile(int r) {
            solid = new int[r];
            frac = new float[r];
            for (int row = 0; row < r; row++) {
                double dy = r - row - 1; // row 0 = top-most (dy = r-1), row r-1 = bottom (dy = 0)
                double lenF = Math.sqrt((double) r * r - dy * dy);
                int full = Math.min((int) Math.floor(lenF), r);
                solid[row] = full;
                frac[row] = (float) (lenF - full);
            }
        }
    }

    /**
     * One profile is built per distinct radius and kept afterwards. computeIfAbsent lets several
     * threads share the cache and builds each radius only once.
     */
    private static final Map<Integer, CornerProfile> CORNER_CACHE = new ConcurrentHashMap<>();

    private static CornerProfile cornerProfile(int r) {
        return CORNER_CACHE.computeIfAbsent(r, CornerProfile::new);
    }

    private static final int AA_SAMPLES = 4;
    private static final Map<Integer, float[]> DISC_CACHE = new ConcurrentHashMap<>();

    /** Per-pixel supersampled coverage of a quarter disc of radius {@code r}. */
    private static float[] discCoverage(int r) {
        return DISC_CACHE.computeIfAbsent(r, radius -> {
            float[] cov = new float[radius * radius];
            float inv = 1.0f / AA_SAMPLES;
            for (int j = 0; j < radius; j++) {
                for (int i = 0; i < radius; i++) {
                    int inside = 0;
                    for (int sy = 0; sy < AA_SAMPLES; sy++) {
                        for (int sx = 0; sx < AA_SAMPLES; sx++) {
                            double px = i + (sx + 0.5) * inv;
                            double py = j + (sy + 0.5) * inv;
                            double dx = px - radius;
                            double dy = py - radius;
                            if (dx * dx + dy * dy <= (double) radius * radius) inside++;
                        }
                    }
                    cov[j * radius + i] = inside / (float) (AA_SAMPLES * AA_SAMPLES);
                }
            }
            return cov;
        });
    }

    // ── Shapes ────────────────────────────────────────────────────────────────────

    public static void fill(class_332 g, int x, int y, int w, int h, int argb) {
        g.method_25294(x, y, x + w, y + h, argb);
    }

    public static void fillGradientV(class_332 g, int x, int y, int w, int h, int colorTop, int colorBot) {
        g.method_25296(x, y, x + w, y + h, colorTop, colorBot);
    }

    public static void fillRounded(class_332 g, int x, int y, int w, int h, int r, int argb) {
        Renderer2D.fillRounded(g, x, y, w, h, r, argb);
    }

    /** Rounded fill with a vertical gradient from {@code colorTop} to {@code colorBot}. */
    public static void fillRoundedGradientV(class_332 g, int x, int y, int w, int h, int r, int colorTop, int colorBot) {
        Renderer2D.fillRoundedGradientV(g, x, y, w, h, r, colorTop, colorBot);
    }

    public static void border(class_332 g, int x, int y, int w, int h, int argb) {
        g.method_73198(x, y, w, h, argb);
    }

    /**
     * Stroked rounded rectangle outline. Straight edges are 1px solid; each corner is a
     * quarter-arc of radius {@code r} with a fractional-coverage antialiased fringe.
     */
    public static void borderRounded(class_332 g, int x, int y, int w, int h, int r, int argb) {
        if (r <= 0) { border(g, x, y, w, h, argb); return; }
        // The radius is clamped to half the smaller side. With w or h below 2 this gives 0, and
        // the second check then falls back to the square border.
        r = Math.min(r, Math.min(w / 2, h / 2));
        if (r <= 0) { border(g, x, y, w, h, argb); return; }

        // Straight edges (between the corner arcs).
        fill(g, x + r, y, w - 2 * r, 1, argb);                    // top
        fill(g, x + r, y + h - 1, w - 2 * r, 1, argb);            // bottom
        fill(g, x, y + r, 1, h - 2 * r, argb);                    // left
        fill(g, x + w - 1, y + r, 1, h - 2 * r, argb);            // right

        CornerProfile p = cornerProfile(r);
        int prevOff = r; // where the row above starts; above row 0 that is the top edge, at r
        for (int row = 0; row < r; row++) {
            int solid = p.solid[row];
            // off is how far in from the outer side this row's arc pixel sits. The top row has the
            // largest offset: for r = 4, row 0 gives off = 2.
            int off = r - solid;
            int topY = y + row;
            int botY = y + h - 1 - row;

            // Each row draws its arc run in all four corners, from off up to where the row above
            // starts, so the arc has no gaps. It is mirrored horizontally with w - off - run and
            // vertically with h - 1 - row.
            int run = Math.max(1, prevOff - off);
            prevOff = off;
            fill(g, x + off, topY, run, 1, argb);
            fill(g, x + w - off - run, topY, run, 1, argb);
            fill(g, x + off, botY, run, 1, argb);
            fill(g, x + w - off - run, botY, run, 1, argb);

            float frac = p.frac[row];
            // The partial pixel goes one column further out than the solid one. off > 0 keeps it
            // inside the box, and its alpha is the colour's own alpha times frac.
            if (frac > 0 && off > 0) {
                int aa = scaleAlpha(argb, frac);
                fill(g, x + off - 1, topY, 1, 1, aa);
                fill(g, x + w - off, topY, 1, 1, aa);
                fill(g, x + off - 1, botY, 1, 1, aa);
                fill(g, x + w - off, botY, 1, 1, aa);
            }
        }
    }

    /**
     * Soft drop shadow under a rounded rectangle. Built from nested translucent rounded rects
     * offset by {@code offsetX/offsetY}, with alpha ramping up toward the outer edge.
     *
     * @param layers number of concentric rings (more = softer)
     */
    public static void dropShadowRounded(class_332 g, int x, int y, int w, int h, int r,
                                         int offsetX, int offsetY, int layers, int shadowArgb) {
        int rgb = shadowArgb & 0x00FFFFFF;
        int maxA = (shadowArgb >>> 24) & 0xFF;
        // s runs from 1 up to layers, so each ring is one pixel larger than the last. Alpha is
        // maxA·t² with t = s/(layers+1), so it never reaches maxA. For layers = 3 and maxA = 200
        // the alphas are 12, 50 and 112. Zero or negative layers draws nothing.
        for (int i = layers; i >= 1; i--) {
            float t = (float) (layers - i + 1) / (layers + 1);
            int alpha = (int) (maxA * t * t);
            int s = layers - i + 1;
            // The corner radius grows by s along with the rect, so the rings stay concentric.
            fillRounded(g, x + offsetX - s, y + offsetY - s, w + s * 2, h + s * 2,
                    r + s, (alpha << 24) | rgb);
        }
    }

    /** Soft glow around a rounded rectangle (no offset). */
    public static void glowRounded(class_332 g, int x, int y, int w, int h, int r, int color, int layers) {
        dropShadowRounded(g, x, y, w, h, r, 0, 0, layers, color);
    }

    /** Soft glow around a plain rectangle with square corners. */
    public static void glow(class_332 g, int x, int y, int w, int h, int color, int layers) {
        int rgb = color & 0x00FFFFFF;
        int maxA = (color >>> 24) & 0xFF;
        for (int i = layers; i >= 1; i--) {
            float t = (float) (layers - i + 1) / (layers + 1);
            int alpha = (int) (maxA * t * t);
            int s = layers - i + 1;
            // This uses the same alpha ramp as dropShadowRounded but with square rects.
            fill(g, x - s, y - s, w + s * 2, h + s * 2, (alpha << 24) | rgb);
        }
    }

    // ── Circles / discs ───────────────────────────────────────────────────────────

    /** A filled disc centred at ({@code cx},{@code cy}). */
    public static void fillCircle(class_332 g, int cx, int cy, int r, int argb) {
        Renderer2D.fillCircle(g, cx, cy, r, argb);
    }

    // ── Item icon ─────────────────────────────────────────────────────────────────

    /** Draw an item icon at ({@code x},{@code y}), scaled to roughly {@code size} px. */
    public static void drawItem(class_332 g, class_1799 stack, int x, int y, int size) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        // The scale is size/16, so size 16 leaves the icon unscaled and 32 doubles it. The
        // push/pop pair keeps this transform from leaking into later draws.
        pose.scale(size / 16f, size / 16f);
        g.method_51427(stack, 0, 0);
        pose.popMatrix();
    }

    // ── Text ─────────────────────────────────────────────────────────────────────

    public static void drawText(class_332 g, String text, int x, int y, int argb) {
        FontRenderer.drawText(g, text, x, y, argb);
    }

    public static void drawTextBold(class_332 g, String text, int x, int y, int argb) {
        FontRenderer.drawTextBold(g, text, x, y, argb);
    }

    /**
     * Draws the text the same as {@link #drawText}; no separate shadow pass is made.
     */
    public static void drawTextShadow(class_332 g, String text, int x, int y, int argb) {
        FontRenderer.drawText(g, text, x, y, argb);
    }

    public static void drawTextCentered(class_332 g, String text, int cx, int y, int argb) {
        // The half width is rounded down by integer division, so odd-width text sits one pixel
        // further right than exact centring.
        FontRenderer.drawText(g, text, cx - FontRenderer.getWidth(text) / 2, y, argb);
    }

    /** See {@link #drawTextShadow}. */
    public static void drawTextCenteredShadow(class_332 g, String text, int cx, int y, int argb) {
        drawTextCentered(g, text, cx, y, argb);
    }

    public static void drawTextRight(class_332 g, String text, int rx, int y, int argb) {
        FontRenderer.drawText(g, text, rx - FontRenderer.getWidth(text), y, argb);
    }

    /** See {@link #drawTextShadow}. */
    public static void drawTextRightShadow(class_332 g, String text, int rx, int y, int argb) {
        drawTextRight(g, text, rx, y, argb);
    }

    public static int textWidth(String text) { return FontRenderer.getWidth(text); }
    public static int textWidthBold(String text) { return FontRenderer.getWidthBold(text); }
    public static int textHeight() { return FontRenderer.getHeight(); }

    // ── Color helpers ─────────────────────────────────────────────────────────────

    /** Build a 32-bit ARGB color (0xAARRGGBB) from components. */
    public static int argb(int a, int r, int g, int b) {
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /** Opaque color from RGB. */
    public static int rgb(int r, int g, int b) {
        return argb(255, r, g, b);
    }

    /** Replace the alpha channel of {@code argb}. */
    public static int withAlpha(int argb, int alpha) {
        // Alpha is masked to 8 bits, so values above 255 wrap: 256 gives 0.
        return (argb & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    public static int scaleAlpha(int argb, float factor) {
        // factor is not clamped. A product above 255 wraps in withAlpha: alpha 200 × 1.5 = 300
        // becomes 44.
        int a = (int) (((argb >>> 24) & 0xFF) * factor);
        return withAlpha(argb, a);
    }

    /** Linear blend between two ARGB colors, t in [0,1]. */
    public static int lerpColor(int a, int b, float t) {
        int aa = (a >>> 24) & 0xFF, ra = (a >> 16) & 0xFF, ga = (a >> 8) & 0xFF, ba = a & 0xFF;
        int ab = (b >>> 24) & 0xFF, rb = (b >> 16) & 0xFF, gb = (b >> 8) & 0xFF, bb = b & 0xFF;
        // Channels are truncated toward zero. A t outside [0,1] extrapolates and then gets masked
        // to 8 bits by argb.
        return argb((int) (aa + (ab - aa) * t), (int) (ra + (rb - ra) * t),
                    (int) (ga + (gb - ga) * t), (int) (ba + (bb - ba) * t));
    }

    // ── Math / hit testing ────────────────────────────────────────────────────────

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static boolean isHovered(double mx, double my, float x, float y, float w, float h) {
        // The range is half-open: the right and bottom edges are excluded, so two touching rects
        // never both report a hit.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    public static boolean isHovered(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /** Hit test with the mouse position divided by the window's GUI scale. */
    public static boolean isHoveredScaled(double mx, double my, float x, float y, float w, float h) {
        double s = DonutHax.mc.method_22683().method_4495();
        return isHovered(mx / s, my / s, x, y, w, h);
    }

    /** Convert the GUI-scaled mouse position into module-UI (virtual-surface) coordinates. */
    public static double[] toVirtual(double guiX, double guiY) {
        // factor = VIRTUAL_SCALE / GUI scale × extraScale. A GUI scale of 2 with extraScale 1
        // gives factor 1, so the point is unchanged. A GUI scale of 4 gives 0.5, so coordinates
        // double.
        float factor = (float) (VIRTUAL_SCALE / DonutHax.mc.method_22683().method_4495()) * extraScale;
        return new double[]{guiX / factor, guiY / factor};
    }
}
