/*
 * Pins FontRenderer's line height at 12 units, which only the raster size fixes.
 */
package dev.mivavo.utility.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FontRendererTest {
    @Test
    void textIsBakedAtItsRasterSizeWhateverTheDisplay() {
        // 120 raster px of Inter make a 144 px row, so a 12-unit line; the display's dpi must not shrink it.
        assertEquals(12, FontRenderer.getHeight());
    }
}
