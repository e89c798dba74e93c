// Stand-in for Minecraft 1.21.11's OpenScreenS2CPacket (class_3944): open a chest menu of the given rows and title.
package net.minecraft;

/**
 * Minecraft's packet names a screen handler type, not rows.
 */
public record class_3944(int syncId, int rows, class_2561 title) implements class_2596<class_634> {
    @Override
    public void apply(class_634 listener) {
        listener.onOpenScreen(this);
    }
}
