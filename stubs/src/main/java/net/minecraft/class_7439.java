// Stand-in for Minecraft 1.21.11's GameMessageS2CPacket (class_7439): a chat line, or an action-bar line when comp_906.
package net.minecraft;

public record class_7439(class_2561 comp_763, boolean comp_906) implements class_2596<class_634> {
    @Override
    public void apply(class_634 listener) {
        listener.onGameMessage(this);
    }
}
