// Stand-in for Minecraft 1.21.11's ScreenHandlerSlotUpdateS2CPacket (class_2653): one slot of a handler (sync id -1:
// the cursor; -2: a player inventory index).
package net.minecraft;

public final class class_2653 implements class_2596<class_634> {
    private final int syncId;
    private final int revision;
    private final int slot;
    private final class_1799 stack;

    public class_2653(int syncId, int revision, int slot, class_1799 stack) {
        this.syncId = syncId;
        this.revision = revision;
        this.slot = slot;
        this.stack = stack;
    }

    public int method_11452() {
        return syncId;
    }

    public int method_11450() {
        return slot;
    }

    public class_1799 stack() {
        return stack;
    }

    @Override
    public void apply(class_634 listener) {
        listener.onSlotUpdate(this);
    }
}
