/*
 * Blends packed ARGB colours one channel at a time.
 */
package dev.mivavo.utility.render;

public final class ColorUtil {
    private ColorUtil() {}

    /**
     * A t at or below 0 returns from, and a t at or above 1 returns to. Between those, each
     * channel truncates toward zero: alpha 0 to 255 at t 0.5 gives 127.
     */
    public static int lerp(int from, int to, float t) {
        if (t <= 0f) return from;
        if (t >= 1f) return to;

        int aa = (from >>> 24) & 0xFF, ra = (from >> 16) & 0xFF, ga = (from >> 8) & 0xFF, ba = from & 0xFF;
        int ab = (to >>> 24) & 0xFF,   rb = (to >> 16) & 0xFF,   gb = (to >> 8) & 0xFF,   bb = to & 0xFF;

        int ao = (int)(aa + (ab - aa) * t);
        int ro = (int)(ra + (rb - ra) * t);
        int go = (int)(ga + (gb - ga) * t);
        int bo = (int)(ba + (bb - ba) * t);

        return (ao << 24) | (ro << 16) | (go << 8) | bo;
    }
}
