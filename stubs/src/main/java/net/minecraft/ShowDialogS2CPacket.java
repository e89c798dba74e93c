// Stand-in for Minecraft 1.21.11's ShowDialogS2CPacket: show a dialog over the current screen.
package net.minecraft;

public record ShowDialogS2CPacket(class_11419 dialog) implements class_2596<class_634> {
    @Override
    public void apply(class_634 listener) {
        listener.onShowDialog(this);
    }
}
