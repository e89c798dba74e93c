// Stand-in for Minecraft 1.21.11's ScreenRect (class_8030): an axis-aligned rectangle in GUI coordinates.
package net.minecraft;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record class_8030(int x, int y, int width, int height) {
    /** The bounding box of this rectangle's corners mapped through the matrix. */
    public class_8030 method_65185(Matrix3x2fc matrix) {
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        Vector2f p = new Vector2f();
        for (int corner = 0; corner < 4; corner++) {
            matrix.transformPosition(corner % 2 == 0 ? x : x + width, corner < 2 ? y : y + height, p);
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        int left = (int) Math.floor(minX), top = (int) Math.floor(minY);
        return new class_8030(left, top, (int) Math.ceil(maxX) - left, (int) Math.ceil(maxY) - top);
    }

    /** The overlap with another rectangle; an empty rectangle when they do not overlap. */
    public class_8030 intersection(class_8030 other) {
        int left = Math.max(x, other.x), top = Math.max(y, other.y);
        int right = Math.min(x + width, other.x + other.width), bottom = Math.min(y + height, other.y + other.height);
        // The real method returns null instead when they do not overlap.
        return right <= left || bottom <= top ? new class_8030(0, 0, 0, 0) : new class_8030(left, top, right - left, bottom - top);
    }
}
