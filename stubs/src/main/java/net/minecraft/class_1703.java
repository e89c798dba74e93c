// Stand-in for Minecraft 1.21.11's ScreenHandler (class_1703): the slots of a menu, its sync id and the cursor stack;
// the player's own handler (sync id 0) has the real layout of 46 slots. A click is applied as the client predicts it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1703 {
    public final int field_7763;
    public final List<class_1735> field_7761 = new ArrayList<>();
    public class_1799 cursor = class_1799.field_8037;

    public class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    /** The player's inventory handler: crafting result and grid (0-4), armour head to feet (5-8), main (9-35), hotbar (36-44), offhand (45). */
    public static class_1703 player(class_1661 inventory) {
        class_1703 handler = new class_1703(0);
        List<class_1799> crafting = new ArrayList<>(Collections.nCopies(5, class_1799.field_8037));
        handler.field_7761.add(new class_1735(crafting, 0, 154, 28));
        for (int i = 0; i < 4; i++) handler.field_7761.add(new class_1735(crafting, i + 1, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) handler.field_7761.add(new class_1735(inventory.stacks, 39 - i, 8, 8 + i * 18));
        handler.addPlayerSlots(inventory, 84);
        handler.field_7761.add(new class_1735(inventory.stacks, 40, 77, 62));
        return handler;
    }

    protected void addPlayerSlots(class_1661 inventory, int top) {
        for (int i = 9; i < 36; i++) field_7761.add(new class_1735(inventory.stacks, i, 8 + i % 9 * 18, top + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) field_7761.add(new class_1735(inventory.stacks, i, 8 + i * 18, top + 58));
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    /** PICKUP (left takes/places/merges/swaps all, right takes half or places one), SWAP with a hotbar slot, -999 drops the cursor. */
    public void click(int index, int button, class_1713 action, class_1661 inventory) {
        // Either button clears the whole cursor; Minecraft drops the cursor stack into the world,
        // or one item with the right button.
        if (index == -999) {
            if (action == class_1713.field_7790) cursor = class_1799.field_8037;
            return;
        }
        if (index < 0 || index >= field_7761.size()) return;
        class_1735 slot = field_7761.get(index);
        class_1799 stack = slot.method_7677();
        if (action == class_1713.field_7791) {
            slot.set(inventory.method_5438(button));
            inventory.set(button, stack);
        } else if (action != class_1713.field_7790) {
            return;
        } else if (cursor.method_7960()) {
            cursor = stack.split(button == 0 ? stack.method_7947() : (stack.method_7947() + 1) / 2);
            if (stack.method_7960()) slot.set(class_1799.field_8037);
        } else if (stack.method_7960()) {
            slot.set(cursor.split(button == 0 ? cursor.method_7947() : 1));
        } else if (class_1799.method_31577(stack, cursor)) {
            int moved = Math.min(button == 0 ? cursor.method_7947() : 1, stack.maxCount() - stack.method_7947());
            stack.setCount(stack.method_7947() + moved);
            cursor.setCount(cursor.method_7947() - moved);
        } else if (button == 0) {
            slot.set(cursor);
            cursor = stack;
        }
        if (cursor.method_7960()) cursor = class_1799.field_8037;
    }
}
