// Stand-in for Minecraft 1.21.11's PlayerInventory (class_1661): 41 stacks (0-8 hotbar, 9-35 main, 36-39 armour feet
// to head, 40 offhand) and the selected hotbar slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    public final List<class_1799> stacks = new ArrayList<>(Collections.nCopies(41, class_1799.field_8037));
    private int selected;

    public class_1799 method_5438(int slot) {
        return stacks.get(slot);
    }

    public void set(int slot, class_1799 stack) {
        stacks.set(slot, stack);
    }

    /** The first empty main slot (0-35), or -1. */
    public int method_7376() {
        for (int i = 0; i < 36; i++) if (stacks.get(i).method_7960()) return i;
        return -1;
    }

    public int method_18861(class_1792 item) {
        int count = 0;
        for (class_1799 stack : stacks) if (stack.method_31574(item)) count += stack.method_7947();
        return count;
    }

    public int method_67532() {
        return selected;
    }

    public void method_61496(int slot) {
        if (slot >= 0 && slot < 9) selected = slot;
    }

    /** Adds a stack to slots 0-35, first topping up equal stacks, then into empty slots; false (nothing added) if it doesn't fit. */
    public boolean insert(class_1799 stack) {
        // Unlike Minecraft's insertStack, which inserts as much as fits and shrinks the given
        // stack, this adds all or nothing and leaves the argument's count as it was.
        int room = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 s = stacks.get(i);
            room += s.method_7960() ? stack.maxCount() : class_1799.method_31577(s, stack) ? Math.max(0, s.maxCount() - s.method_7947()) : 0;
        }
        if (room < stack.method_7947()) return false;
        int left = stack.method_7947();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < 36 && left > 0; i++) {
                class_1799 s = stacks.get(i);
                if (pass == 0 && !s.method_7960() && class_1799.method_31577(s, stack)) {
                    int moved = Math.min(left, s.maxCount() - s.method_7947());
                    s.setCount(s.method_7947() + moved);
                    left -= moved;
                } else if (pass == 1 && s.method_7960()) {
                    class_1799 placed = stack.method_7972();
                    placed.setCount(Math.min(left, stack.maxCount()));
                    stacks.set(i, placed);
                    left -= placed.method_7947();
                }
            }
        }
        return true;
    }
}
