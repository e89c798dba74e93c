// Stand-in for Minecraft 1.21.11's UpdateSelectedSlotC2SPacket (class_2868): the selected hotbar slot.
package net.minecraft;

public record class_2868(int slot) implements class_2596<ServerPlayPacketListener> {
    @Override
    public void apply(ServerPlayPacketListener listener) {
        listener.onUpdateSelectedSlot(this);
    }
}
