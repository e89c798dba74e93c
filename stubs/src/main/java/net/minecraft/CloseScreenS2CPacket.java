// Stand-in for Minecraft 1.21.11's CloseScreenS2CPacket: the server closed the menu with this sync id.
package net.minecraft;

public record CloseScreenS2CPacket(int syncId) implements class_2596<class_634> {
    @Override
    public void apply(class_634 listener) {
        listener.onCloseScreen(this);
    }
}
