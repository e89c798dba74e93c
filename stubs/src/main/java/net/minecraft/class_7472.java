// Stand-in for Minecraft 1.21.11's CommandExecutionC2SPacket (class_7472): a chat command, without its "/".
package net.minecraft;

public record class_7472(String comp_808) implements class_2596<ServerPlayPacketListener> {
    @Override
    public void apply(ServerPlayPacketListener listener) {
        listener.onChatCommand(this);
    }
}
