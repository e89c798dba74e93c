// Stand-in for Minecraft 1.21.11's CloseHandledScreenC2SPacket (class_2815): the player closed the menu with this sync id.
package net.minecraft;

public record class_2815(int syncId) implements class_2596<ServerPlayPacketListener> {
    @Override
    public void apply(ServerPlayPacketListener listener) {
        listener.onCloseHandledScreen(this);
    }
}
