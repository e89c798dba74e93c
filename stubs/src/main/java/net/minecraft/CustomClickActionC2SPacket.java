// Stand-in for Minecraft 1.21.11's CustomClickActionC2SPacket: the id of the dialog action the player chose.
package net.minecraft;

public record CustomClickActionC2SPacket(class_2960 id) implements class_2596<ServerPlayPacketListener> {
    @Override
    public void apply(ServerPlayPacketListener listener) {
        listener.onCustomClickAction(this);
    }
}
