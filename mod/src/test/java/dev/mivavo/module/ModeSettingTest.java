/*
 * Checks that ModeSetting cycles with wrap-around in both directions and that resetValue returns
 * to Single.
 */
package dev.mivavo.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mivavo.module.settings.ModeSetting;

import org.junit.jupiter.api.Test;

class ModeSettingTest {
    @Test
    void cyclesBothWaysWithWrapAround() {
        ModeSetting mode = new ModeSetting("Mode", "", "Single", "Single", "Multi", "Both");
        // From Single, -1 wraps to Both; from Both, +1 wraps to Single, and +1 again gives Multi.
        mode.cycle(-1);
        assertEquals("Both", mode.getValue());
        mode.cycle(1);
        mode.cycle(1);
        assertTrue(mode.is("Multi"));
        mode.resetValue();
        assertTrue(mode.is("Single"));
    }
}
