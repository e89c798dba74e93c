package dev.mivavo.utility.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

/**
 * <b>Rounded-rectangle renderer</b> for the module UI.
 *
 * <p>Every fill is submitted as a single GUI element drawn by the custom {@code rounded} pipeline.
 * Rounded fills are split into solid edge bands and four corner quads; the corner quads carry
 * (u,v) coordinates relative to the arc centre so the fragment shader can shape the corners.
 * Colors are interpolated per vertex, which gives vertical gradients.
 */
public final class Renderer2D {
    private Renderer2D() {}

    // 2D quads with position, texture and color. (u,v) is the vertex offset from the corner's arc centre
    // divided by the radius (corners only); edges pass (0,0) and stay solid.
    public static final RenderPipeline ROUNDED_PIPELINE = RenderPipeline.builder(class_10799.field_56863)
            .withLocation(class_2960.method_60655("donuthax", "pipeline/rounded"))
            .withVertexShader(class_2960.method_60655("donuthax", "core/rounded"))
            .withFragmentShader(class_2960.method_60655("donuthax", "core/rounded"))
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .build();

    // ── public helpers ───────────────────────────────────────────────────────────

    /** Solid rounded-rect fill. */
    public static void fillRounded(class_332 ctx, int x, int y, int w, int h, int r, int argb) {
        submit(ctx, x, y, w, h, r, argb, argb);
    }

    /** Vertical-gradient rounded fill, interpolated between the top and bottom colors. */
    public static void fillRoundedGradientV(class_332 ctx, int x, int y, int w, int h, int r, int colorTop, int colorBot) {
        submit(ctx, x, y, w, h, r, colorTop, colorBot);
    }

    /** Solid disc. Built as a rounded fill with {@code radius = r} over its bounding square. */
    public static void fillCircle(class_332 ctx, int cx, int cy, int r, int argb) {
        if (r <= 0) return;
        // With the bounding square, submit keeps r and every band comes out empty. Only the four
        // corner quads are emitted.
        submit(ctx, cx - r, cy - r, r * 2, r * 2, r, argb, argb);
    }

    // ── core fill ────────────────────────────────────────────────────────────────

    private static void submit(class_332 ctx, int x, int y, int w, int h, int r, int colorTop, int colorBot) {
        if (w <= 0 || h <= 0) return;
        r = Math.max(0, Math.min(r, Math.min(w / 2, h / 2)));

        // Colour is interpolated on local y across the whole rect. The gradient therefore runs top
        // to bottom no matter which quad a vertex belongs to.
        QuadBuffer buf = new QuadBuffer(ctx.method_51448(), y, h, colorTop, colorBot);
        if (r == 0) {
            buf.quad(x, y, x + w, y + h, false, 0, 0, 0);
        } else {
            // Edge bands plus one quad per corner.
            buf.band(x + r, y, x + w - r, y + r);              // top band
            buf.band(x + r, y + h - r, x + w - r, y + h);      // bottom band
            buf.band(x, y + r, x + w, y + h - r);              // solid middle
            // The arc centre is each corner quad's inner corner. u and v run from 0 there to ±1 at
            // the outer corner.
            buf.quad(x, y, x + r, y + r, true, x + r, y + r, r);                 // TL
            buf.quad(x + w - r, y, x + w, y + r, true, x + w - r, y + r, r);     // TR
            buf.quad(x, y + h - r, x + r, y + h, true, x + r, y + h - r, r);     // BL
            buf.quad(x + w - r, y + h - r, x + w, y + h, true, x + w - r, y + h - r, r); // BR
        }

        // The bounds are passed through the same pose as the vertices in vertex(), so both are in
        // the same space.
        class_8030 bounds = new class_8030(x, y, w, h).method_65185(ctx.method_51448());
        ctx.field_59826.method_70919(buf.build(bounds, ctx.field_44659.method_70863()));
    }

    // ── quad buffer ──────────────────────────────────────────────────────────────

    private static final class QuadBuffer {
        private final Matrix3x2fc pose;
        private final int baseY, height;
        private final int colorTop, colorBot;
        private final Vector2f tmp = new Vector2f();
        /**
         * These arrays start with room for 16 quads. submit adds at most 7 quads (28 vertices).
         */
        private float[] px = new float[64], py = new float[64], pu = new float[64], pv = new float[64];
        private int[] pc = new int[64];
        private int n = 0;

        QuadBuffer(Matrix3x2fc pose, int baseY, int height, int colorTop, int colorBot) {
            this.pose = pose;
            this.baseY = baseY;
            this.height = height;
            this.colorTop = colorTop;
            this.colorBot = colorBot;
        }

        /** Solid axis-aligned band — (u,v)=(0,0), skipped when empty. */
        void band(int x0, int y0, int x1, int y1) {
            if (x1 <= x0 || y1 <= y0) return;
            quad(x0, y0, x1, y1, false, 0, 0, 0);
        }

        void quad(int x0, int y0, int x1, int y1, boolean corner, int ccx, int ccy, int r) {
            vertex(x0, y0, corner, ccx, ccy, r);
            vertex(x0, y1, corner, ccx, ccy, r);
            vertex(x1, y1, corner, ccx, ccy, r);
            vertex(x1, y0, corner, ccx, ccy, r);
        }

        private void vertex(int lx, int ly, boolean corner, int ccx, int ccy, int r) {
            ensure();
            pose.transformPosition(lx, ly, tmp);
            px[n] = tmp.x;
            py[n] = tmp.y;
            if (corner) {
                // For the top-left corner of a rect at (10,10) with r = 4, the centre is (14,14).
                // Vertex (10,10) then gets (-1,-1) and vertex (14,14) gets (0,0).
                pu[n] = (lx - ccx) / (float) r;
                pv[n] = (ly - ccy) / (float) r;
            } else {
                pu[n] = 0f;
                pv[n] = 0f;
            }
            // submit already rejects h <= 0. The guard only matters if QuadBuffer is used some
            // other way.
            float t = height == 0 ? 0f : (ly - baseY) / (float) height;
            pc[n] = ColorUtil.lerp(colorTop, colorBot, t);
            n++;
        }

        /**
         * Capacity doubles when full. All five arrays grow together so the same index n stays
         * valid in each.
         */
        private void ensure() {
            if (n < px.length) return;
            int cap = px.length * 2;
            px = grow(px, cap);
            py = grow(py, cap);
            pu = grow(pu, cap);
            pv = grow(pv, cap);
            int[] nc = new int[cap];
            System.arraycopy(pc, 0, nc, 0, pc.length);
            pc = nc;
        }

        private static float[] grow(float[] a, int cap) {
            float[] b = new float[cap];
            System.arraycopy(a, 0, b, 0, a.length);
            return b;
        }

        RoundedState build(class_8030 bounds, class_8030 scissor) {
            float[] fx = trim(px), fy = trim(py), fu = trim(pu), fv = trim(pv);
            int[] fc = new int[n];
            System.arraycopy(pc, 0, fc, 0, n);
            return new RoundedState(fx, fy, fu, fv, fc, bounds, scissor);
        }

        private float[] trim(float[] a) {
            // When the length already equals n, the array is handed over as is without copying.
            if (a.length == n) return a;
            float[] b = new float[n];
            System.arraycopy(a, 0, b, 0, n);
            return b;
        }
    }

    // ── per-vertex quad render state ─────────────────────────────────────────────

    private record RoundedState(float[] xs, float[] ys, float[] us, float[] vs, int[] cs,
                                class_8030 bounds,
                                class_8030 scissor) implements class_11244 {
        @Override
        public void method_70917(class_4588 consumer) {
            for (int i = 0; i < xs.length; i++) {
                // Vertices are emitted in insertion order, four per quad, in quad()'s order:
                // (x0,y0), (x0,y1), (x1,y1), (x1,y0).
                consumer.method_22912(xs[i], ys[i], 0.0f).method_22913(us[i], vs[i]).method_39415(cs[i]);
            }
        }

        @Override
        public RenderPipeline comp_4055() {
            return Renderer2D.ROUNDED_PIPELINE;
        }

        @Override
        public class_11231 comp_4056() {
            return class_11231.method_70899(); // untextured
        }

        @Override
        public class_8030 comp_4069() {
            return scissor;
        }

        @Override
        public class_8030 comp_4274() {
            return bounds;
        }
    }
}
