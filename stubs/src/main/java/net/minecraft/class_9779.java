// Stand-in for Minecraft 1.21.11's RenderTickCounter (class_9779): how far the frame is into the current tick.
package net.minecraft;

public final class class_9779 {
    private final float tickProgress;

    public class_9779(float tickProgress) {
        this.tickProgress = tickProgress;
    }

    /**
     * The real getter takes a flag for ignoring frozen ticks.
     */
    public float getTickProgress() {
        return tickProgress;
    }
}
