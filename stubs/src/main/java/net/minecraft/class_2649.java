// Stand-in for Minecraft 1.21.11's InventoryS2CPacket (class_2649): every slot of a handler, in slot order, and the cursor.
package net.minecraft;

import java.util.List;

public record class_2649(int syncId, int revision, List<class_1799> stacks, class_1799 cursor) implements class_2596<class_634> {
    @Override
    public void apply(class_634 listener) {
        listener.onInventory(this);
    }
}
