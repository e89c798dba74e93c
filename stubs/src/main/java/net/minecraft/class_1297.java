// Stand-in for Minecraft 1.21.11's Entity (class_1297): look direction (mouse turns it, 0.15 degrees per count, pitch
// within +-90) and whether it is still in its world.
package net.minecraft;

public class class_1297 {
    public float yaw;
    public float pitch;
    boolean removed;

    public void method_5872(double deltaX, double deltaY) {
        yaw += (float) deltaX * 0.15F;
        pitch = Math.clamp(pitch + (float) deltaY * 0.15F, -90F, 90F);
    }

    public boolean method_5805() {
        return !removed;
    }

    /**
     * Does nothing here; Minecraft's entity tick runs its base tick.
     */
    public void method_5773() {
    }
}
