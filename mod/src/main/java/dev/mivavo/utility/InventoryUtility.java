/*
 * Helpers that read the player's first nine inventory stacks and the open screen handler's slots,
 * change the selected index, and send slot clicks through field_1761. Every method reads
 * DonutHax.mc.field_1724 directly, so each needs that player field to be set.
 */
package dev.mivavo.utility;

import dev.mivavo.DonutHax;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_490;

public class InventoryUtility {
    public static void setSelectedSlot(int slot) {
        // Returns early when the requested index is already selected, so repeated calls with the
        // same index send nothing further.
        if (DonutHax.mc.field_1724.method_31548().method_67532() == slot) {
            return;
        }
        DonutHax.mc.field_1724.method_31548().method_61496(slot);
    }

    public static boolean hasItemInHotbar(class_1792 item) {
        for (int i = 0; i < 9; i++) {
            class_1799 itemStack = DonutHax.mc.field_1724.method_31548().method_5438(i);
            if (itemStack.method_7909() == item) return true;
        }
        return false;
    }

    /**
     * Returns the first matching index from 0 to 8, or -1 when none match; callers must check for
     * -1 before passing the result to setSelectedSlot.
     */
    public static int findItemInHotbar(class_1792 item) {
        for (int i = 0; i < 9; i++) {
            if (DonutHax.mc.field_1724.method_31548().method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    public static boolean selectItemFromHotbar(class_1792 item) {
        // Returns true without scanning when method_24518 holds for item. Otherwise it selects the
        // first of indices 0 to 8 whose item is item, and returns false with the selection
        // unchanged when none match.
        if (DonutHax.mc.field_1724.method_24518(item)) return true;
        for (int i = 0; i < 9; i++) {
            if (DonutHax.mc.field_1724.method_31548().method_5438(i).method_7909() == item) {
                DonutHax.mc.field_1724.method_31548().method_61496(i);
                return true;
            }
        }
        return false;
    }

    public static class_1735 findItemInInventory(class_1792 item) {
        // While another container is open, only its last 36 slots (the player inventory) are searched.
        int startingSlot = (DonutHax.mc.field_1755 instanceof class_490 || DonutHax.mc.field_1755 == null) ? 0 : DonutHax.mc.field_1724.field_7512.field_7761.size() - 36;
        // With 46 slots in another open container, startingSlot is 46 - 36 = 10 and slots 10 to 45
        // are searched. When field_1755 is null or a class_490, the search starts at slot 0 and
        // covers the whole handler.
        int endingSlot = DonutHax.mc.field_1724.field_7512.field_7761.size();
        for (int i = startingSlot; i < endingSlot; i++) {
            class_1735 slot = DonutHax.mc.field_1724.field_7512.method_7611(i);
            // Only slots where method_7681 holds are compared; the first match is returned, or
            // null when none match.
            if (slot.method_7681()) {
                if (slot.method_7677().method_7909() == item) {
                    return slot;
                }
            }
        }
        return null;
    }

    public static void clickSlot(int slotId) {
        // Defaults to button 0 and action field_7790.
        clickSlot(slotId, 0, class_1713.field_7790);
    }

    public static void clickSlot(int slotId, int button, class_1713 slotActionType) {
        // Sends the click with the current handler's field_7763 id, so slotId must index that same
        // handler's slots.
        DonutHax.mc.field_1761.method_2906(DonutHax.mc.field_1724.field_7512.field_7763, slotId, button, slotActionType, DonutHax.mc.field_1724);
    }
}
