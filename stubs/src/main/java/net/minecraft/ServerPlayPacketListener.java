// Stand-in for Minecraft 1.21.11's ServerPlayPacketListener: what the game-server stand-in implements to handle the
// packets the client sends.
package net.minecraft;

public interface ServerPlayPacketListener extends class_2547 {
    /**
     * Only six of Minecraft's client-packet handlers are declared.
     */
    void onChatMessage(ChatMessageC2SPacket packet);

    void onChatCommand(class_7472 packet);

    void onClickSlot(class_2813 packet);

    void onCloseHandledScreen(class_2815 packet);

    void onUpdateSelectedSlot(class_2868 packet);

    void onCustomClickAction(CustomClickActionC2SPacket packet);
}
