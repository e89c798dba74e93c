/*
 * Contract an extension provider fulfils: a module list, plus an Overlay exposing numeric settings
 * and a Camera exposing yaw, pitch and turn by deltas.
 */
package dev.mivavo.extension;

import java.util.List;

public interface BundleModules {
    List<dev.mivavo.module.Module> modules();

    interface Overlay {
        boolean isEnabled();
        int getFireRows();
        float getFireLowering();
        float getTotemSpeed();
        float getTotemSize();
    }

    interface Camera {
        boolean isActive();
        float getYaw();
        float getPitch();
        void turn(double deltaYaw, double deltaPitch);
    }
}
