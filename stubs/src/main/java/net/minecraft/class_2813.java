// Stand-in for Minecraft 1.21.11's ClickSlotC2SPacket (class_2813): a click on a slot of the open menu.
package net.minecraft;

/**
 * Minecraft's packet also carries the revision, changed stacks and cursor.
 */
public record class_2813(int syncId, int slot, int button, class_1713 action) implements class_2596<ServerPlayPacketListener> {
    @Override
    public void apply(ServerPlayPacketListener listener) {
        listener.onClickSlot(this);
    }
}
