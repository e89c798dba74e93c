/*
 * Loads two bundled TrueType fonts with AWT, rasterises characters 32 to 255 of each into its own
 * atlas texture, and draws text as textured quads through FONT_PIPELINE. Both atlases are built
 * lazily: every public method calls ensureReady first, which bakes them once into shared static
 * fields. bake yields per-character Glyph records holding UVs and widths in GUI units. measure
 * sums those advances, while draw transforms each quad's corners by the context's pose and hands
 * the arrays to a FontBatch, which emits the vertices when the GUI renderer asks for them.
 */
package dev.mivavo.utility.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_12137;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

/**
 * Inter, bundled at {@code assets/donuthax/font/*.ttf}, baked into
 * texture atlases with four supersamples per baked pixel. Two atlases:
 * medium and bold. Text is drawn as textured quads through a named
 * {@link RenderPipeline} using the {@code core/font} shaders.
 */
public final class FontRenderer {

    // Glyphs are rasterised at TARGET_VH * SUPERSAMPLE * ATLAS_OVERSAMPLE pixels, box-filtered down by
    // SUPERSAMPLE into the atlas, and drawn at 1/ATLAS_OVERSAMPLE of their atlas size.
    private static final int TARGET_VH = 10;
    /**
     * With these values glyphs rasterise at 10 * 4 * 3 = 120 px, then shrink four times into the
     * atlas and draw at one third of their atlas size. For example, a raster row of 144 px becomes
     * a 36 px atlas row and 12 GUI units.
     */
    private static final int ATLAS_OVERSAMPLE = 3;
    private static final int SUPERSAMPLE = 4;
    /**
     * Extra GUI units added between bold glyphs by measure and draw; at 0, bold spacing is the
     * same as medium.
     */
    private static final int BOLD_LETTER_SPACING = 0;
    /**
     * Both atlases share this size. Characters that no longer fit get no Glyph, so draw and
     * measure skip them.
     */
    private static final int ATLAS_W = 1024;
    private static final int ATLAS_H = 512;

    private static Atlas medium;
    private static Atlas bold;
    private static volatile boolean ready = false;

    /** Named pipeline (shaders {@code donuthax:core/font}) built on the vanilla GUI pipeline snippet. */
    static final RenderPipeline FONT_PIPELINE = RenderPipeline
        .builder(class_10799.field_56863)
        .withLocation(class_2960.method_60655("donuthax", "pipeline/font"))
        .withVertexShader(class_2960.method_60655("donuthax", "core/font"))
        .withFragmentShader(class_2960.method_60655("donuthax", "core/font"))
        .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
        .withSampler("Sampler0")
        .build();

    /**
     * One baked font: the texture, the glyph lookup by character, and the line height in GUI units
     * that sets every quad's height and getHeight.
     */
    private static final class Atlas {
        final class_1043 texture;
        final Map<Character, Glyph> glyphs;
        final float lineHeight;

        Atlas(class_1043 texture, Map<Character, Glyph> glyphs,
              float lineHeight) {
            this.texture = texture;
            this.glyphs = glyphs;
            this.lineHeight = lineHeight;
        }
    }

    /** Glyph quad record: atlas UVs, drawn width and advance. */
    private record Glyph(
        float u0, float v0, float u1, float v1,
        float vw, float advance
    ) {}

    /**
     * Bakes medium and then bold on the first call from any public method; every later call
     * returns at once.
     */
    private static void ensureReady() {
        if (ready) return;
        ready = true;
        medium = bake("medium", "inter_medium.ttf");
        bold   = bake("bold",   "inter_bold.ttf");
    }

    /**
     * Loads the font from the classpath and measures it at raster size. It then lays characters 32
     * to 255 left to right in rows of the atlas image, box-filters each glyph into its cell, and
     * records a Glyph for it. A missing or unreadable font ends in a RuntimeException that wraps
     * the cause.
     */
    private static Atlas bake(String name, String fontFile) {
        Font awtFont;
        try (InputStream is = FontRenderer.class.getResourceAsStream(
                "/assets/donuthax/font/" + fontFile)) {
            if (is == null) {
                throw new IllegalStateException("Font resource missing: " + fontFile);
            }
            awtFont = Font.createFont(Font.TRUETYPE_FONT, is);
        } catch (Exception e) {
            throw new RuntimeException("Failed to load font: " + fontFile, e);
        }

        // Equivalent rasterised point size at 120 raster px.
        int targetRasterPx = TARGET_VH * SUPERSAMPLE * ATLAS_OVERSAMPLE;
        // An offscreen image takes one point as one pixel whatever the screen's dpi, so 120 px is 120 pt.
        float pointSize = targetRasterPx;
        awtFont = awtFont.deriveFont(Font.PLAIN, pointSize);

        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D sg = scratch.createGraphics();
        sg.setFont(awtFont);
        FontMetrics fm = sg.getFontMetrics();
        int rAscent = fm.getAscent();
        // rRowH spans ascent plus descent and is the raster height of every glyph cell; each glyph
        // is drawn on a baseline at rAscent within that cell.
        int rRowH   = fm.getAscent() + fm.getDescent();
        sg.dispose();

        // Example: rRowH 148 gives an atlas row of round(148 / 4) = 37 px and a line height of 37
        // / 3 ≈ 12.33 GUI units.
        int atlasRowH = Math.max(1, Math.round(rRowH / (float) SUPERSAMPLE));
        float virtualLineH = atlasRowH / (float) ATLAS_OVERSAMPLE;

        Map<Character, Glyph> glyphs = new LinkedHashMap<>();
        BufferedImage atlasImg = new BufferedImage(ATLAS_W, ATLAS_H, BufferedImage.TYPE_INT_ARGB);
        // Layout starts one pixel in from the atlas edge, and each new row starts one pixel below
        // the last.
        int atlasX = 1, atlasY = 1;
        int rowStep = atlasRowH + 1;

        for (int ci = 32; ci < 256; ci++) {
            char c = (char) ci;
            // Characters the font cannot show, or whose advance is zero or less, get no Glyph.
            // Space is the exception: it is kept without pixels so that it still advances.
            if (!awtFont.canDisplay(c)) continue;
            int rAdv = fm.charWidth(c);
            if (rAdv <= 0 && c != ' ') continue;

            // Example: a raster advance of 70 gives round(17.5) = 18 atlas px, a cell 19 px wide
            // and 18 / 3 = 6 GUI units of advance.
            int atlasAdv = Math.max(1, Math.round(rAdv / (float) SUPERSAMPLE));
            int atlasW   = atlasAdv + 1;

            // When the cell and its one-pixel gap would pass the atlas width, layout wraps to the
            // next row. If that row would reach the bottom, the loop stops and every later
            // character is left without a Glyph.
            if (atlasX + atlasW + 1 > ATLAS_W) {
                atlasX = 1;
                atlasY += rowStep;
                if (atlasY + atlasRowH >= ATLAS_H) break;
            }

            if (c != ' ') {
                // The raster image is SUPERSAMPLE times the cell width and a full row tall, and is
                // drawn white on black, so the red channel alone carries coverage.
                int rW = atlasW * SUPERSAMPLE;
                int rH = rRowH;
                BufferedImage glyphImg =
                    new BufferedImage(rW, rH, BufferedImage.TYPE_INT_ARGB);
                Graphics2D gg = glyphImg.createGraphics();
                gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);
                gg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                gg.setRenderingHint(RenderingHints.KEY_RENDERING,
                                    RenderingHints.VALUE_RENDER_QUALITY);
                gg.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                gg.setFont(awtFont);
                gg.setColor(Color.BLACK);
                gg.fillRect(0, 0, rW, rH);
                gg.setColor(Color.WHITE);
                gg.drawString(String.valueOf(c), 0, rAscent);
                gg.dispose();

                boxFilterInto(glyphImg, atlasImg, atlasX, atlasY,
                              atlasW, atlasRowH, SUPERSAMPLE);
            }

            // The UVs cover only the advance width and the full row height, so the extra cell
            // column is never sampled. Both vw and advance are the atlas advance divided by
            // ATLAS_OVERSAMPLE.
            glyphs.put(c, new Glyph(
                atlasX / (float) ATLAS_W,
                atlasY / (float) ATLAS_H,
                (atlasX + atlasAdv) / (float) ATLAS_W,
                (atlasY + atlasRowH) / (float) ATLAS_H,
                atlasAdv / (float) ATLAS_OVERSAMPLE,
                atlasAdv / (float) ATLAS_OVERSAMPLE
            ));
            atlasX += atlasW + 1;
        }

        // Brightness becomes alpha over white.
        class_1043 tex = new class_1043("donuthax:font-atlas/" + name, ATLAS_W, ATLAS_H, true);
        // The filtered red value goes into the top byte as alpha, with 0x00FFFFFF for the colour
        // bytes; method_4524 is called only after every texel has been written.
        class_1011 img = tex.method_4525();
        for (int py = 0; py < ATLAS_H; py++) {
            for (int px = 0; px < ATLAS_W; px++) {
                int rgb = atlasImg.getRGB(px, py);
                int r = (rgb >> 16) & 0xFF;
                img.method_61941(px, py, (r << 24) | 0x00FFFFFF);
            }
        }
        tex.method_4524();

        return new Atlas(tex, glyphs, virtualLineH);
    }

    /**
     * Averages each factor-by-factor block of src's red channel into one opaque grey pixel of dst,
     * offset by dx and dy. Blocks cut off by src's edge average only the pixels present, and
     * output pixels beyond dst's size are skipped.
     */
    private static void boxFilterInto(BufferedImage src, BufferedImage dst,
                                       int dx, int dy, int dstW, int dstH,
                                       int factor) {
        int srcW = src.getWidth(), srcH = src.getHeight();
        for (int oy = 0; oy < dstH; oy++) {
            for (int ox = 0; ox < dstW; ox++) {
                long sum = 0; int count = 0;
                // Example: with factor 4, output pixel (2, 1) averages source columns 8 to 11 of
                // rows 4 to 7.
                int sy0 = oy * factor, sy1 = Math.min(sy0 + factor, srcH);
                int sx0 = ox * factor, sx1 = Math.min(sx0 + factor, srcW);
                for (int sy = sy0; sy < sy1; sy++) {
                    for (int sx = sx0; sx < sx1; sx++) {
                        int rgb = src.getRGB(sx, sy);
                        sum += (rgb >> 16) & 0xFF;
                        count++;
                    }
                }
                int avg = count == 0 ? 0 : (int) (sum / count);
                int px = dx + ox, py = dy + oy;
                if (px < dst.getWidth() && py < dst.getHeight()) {
                    dst.setRGB(px, py, 0xFF000000 | (avg << 16) | (avg << 8) | avg);
                }
            }
        }
    }

    // =====================================================================
    //  Public API
    // =====================================================================

    /** Draw medium-weight Inter. */
    public static void drawText(class_332 ctx, String text, int x, int y, int argb) {
        ensureReady();
        draw(ctx, text, x, y, argb, medium, 0);
    }

    /** Draw bold Inter with the bold letter spacing. */
    public static void drawTextBold(class_332 ctx, String text, int x, int y, int argb) {
        ensureReady();
        draw(ctx, text, x, y, argb, bold, BOLD_LETTER_SPACING);
    }

    /** Width of {@code text} at medium weight, in GUI units. */
    public static int getWidth(String text) {
        ensureReady();
        return measure(text, medium, 0);
    }

    /** Width of {@code text} at bold weight, in GUI units. */
    public static int getWidthBold(String text) {
        ensureReady();
        return measure(text, bold, BOLD_LETTER_SPACING);
    }

    public static int getHeight() {
        ensureReady();
        // Uses the medium atlas's line height, rounded, whichever weight is drawn; for example,
        // 12.33 becomes 12.
        return Math.round(medium.lineHeight);
    }

    /**
     * Sums the advances of characters that have glyphs and adds letterSpacing after each one not
     * at the final index. It rounds once at the end, so fractional advances do not pile up
     * rounding error.
     */
    private static int measure(String text, Atlas atlas, int letterSpacing) {
        float w = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            Glyph gl = atlas.glyphs.get(text.charAt(i));
            if (gl == null) continue;
            w += gl.advance();
            if (i < len - 1) w += letterSpacing;
        }
        return Math.round(w);
    }

    private static void draw(class_332 ctx, String text, int x, int y, int argb,
                             Atlas atlas, int letterSpacing) {
        // Null or empty text, or text with no known characters, draws nothing and queues no batch.
        if (text == null || text.isEmpty()) return;

        // Count visible glyphs first so we can size the vertex arrays exactly.
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (atlas.glyphs.containsKey(text.charAt(i))) count++;
        }
        if (count == 0) return;

        // Corners are transformed by the current pose here, on the CPU, so FontBatch emits final
        // coordinates.
        Matrix3x2fc pose = ctx.method_51448();
        Vector2f tmp = new Vector2f();
        float[] xs = new float[count * 4];
        float[] ys = new float[count * 4];
        float[] us = new float[count * 4];
        float[] vs = new float[count * 4];
        int[]   cs = new int  [count * 4];
        int vi = 0;
        float cx = x;
        float lineH = atlas.lineHeight;
        // The untransformed box starts at x, y and is round(lineH) tall; its right edge grows with
        // each quad, and the pose later maps it into bounds.
        int x0min = x, y0min = y, x1max = x, y1max = y + Math.round(lineH);

        for (int i = 0; i < text.length(); i++) {
            Glyph gl = atlas.glyphs.get(text.charAt(i));
            if (gl == null) continue;
            // Every quad is a full line tall, and only its width, taken from vw, varies.
            float qx0 = cx,            qy0 = y;
            float qx1 = cx + gl.vw(),  qy1 = y + lineH;

            // Quad corners: top-left, bottom-left, bottom-right, top-right.
            pose.transformPosition(qx0, qy0, tmp);
            xs[vi] = tmp.x; ys[vi] = tmp.y; us[vi] = gl.u0(); vs[vi] = gl.v0(); cs[vi] = argb; vi++;

            pose.transformPosition(qx0, qy1, tmp);
            xs[vi] = tmp.x; ys[vi] = tmp.y; us[vi] = gl.u0(); vs[vi] = gl.v1(); cs[vi] = argb; vi++;

            pose.transformPosition(qx1, qy1, tmp);
            xs[vi] = tmp.x; ys[vi] = tmp.y; us[vi] = gl.u1(); vs[vi] = gl.v1(); cs[vi] = argb; vi++;

            pose.transformPosition(qx1, qy0, tmp);
            xs[vi] = tmp.x; ys[vi] = tmp.y; us[vi] = gl.u1(); vs[vi] = gl.v0(); cs[vi] = argb; vi++;

            x1max = Math.max(x1max, Math.round(qx1));
            // The pen advances by the glyph advance plus letterSpacing and keeps fractions, so
            // later glyph positions do not drift.
            cx += gl.advance() + letterSpacing;
        }

        class_8030 bounds = new class_8030(x0min, y0min,
                                          x1max - x0min, y1max - y0min)
                                          .method_65185(pose);

        GpuTextureView view = atlas.texture.method_71659();
        class_12137 sampler = atlas.texture.method_75484();

        // The batch captures the scissor from field_44659 as it stands at this call, along with
        // the texture view, sampler and bounds.
        ctx.field_59826.method_70919(
            new FontBatch(xs, ys, us, vs, cs, view, sampler,
                          bounds, ctx.field_44659.method_70863()));
    }

    /** GUI render state that emits the pre-transformed glyph quads. */
    private record FontBatch(
        float[] xs, float[] ys, float[] us, float[] vs, int[] cs,
        GpuTextureView view, class_12137 sampler,
        class_8030 bounds, class_8030 scissor
    ) implements class_11244 {
        /**
         * Emits four vertices per glyph, at z 0, in the corner order stored by draw.
         */
        public void method_70917(class_4588 consumer) {
            for (int i = 0; i < xs.length; i++) {
                consumer.method_22912(xs[i], ys[i], 0f)
                    .method_22913(us[i], vs[i])
                    .method_39415(cs[i]);
            }
        }

        /**
         * These supply FONT_PIPELINE, bind the atlas view and sampler, and report the captured
         * scissor and the pose-transformed bounds to the GUI renderer.
         */
        public RenderPipeline comp_4055() { return FONT_PIPELINE; }
        public class_11231 comp_4056() {
            return class_11231.method_70900(view, sampler);
        }
        public class_8030 comp_4069() { return scissor; }
        public class_8030 comp_4274()  { return bounds; }
    }
}
