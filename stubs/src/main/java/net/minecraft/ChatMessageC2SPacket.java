// Stand-in for Minecraft 1.21.11's ChatMessageC2SPacket: a chat line the player typed (not a command).
package net.minecraft;

public record ChatMessageC2SPacket(String message) implements class_2596<ServerPlayPacketListener> {
    @Override
    public void apply(ServerPlayPacketListener listener) {
        listener.onChatMessage(this);
    }
}
