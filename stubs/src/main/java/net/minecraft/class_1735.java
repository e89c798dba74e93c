// Stand-in for Minecraft 1.21.11's Slot (class_1735): one position of a screen handler, backed by a list of stacks,
// with its place in the menu (x, y).
package net.minecraft;

import java.util.List;

public class class_1735 {
    private final List<class_1799> stacks;
    private final int index;
    public final int field_7873;
    public final int field_7872;

    public class_1735(List<class_1799> stacks, int index, int x, int y) {
        this.stacks = stacks;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() {
        return stacks.get(index);
    }

    public void set(class_1799 stack) {
        stacks.set(index, stack);
    }

    public boolean method_7681() {
        return !method_7677().method_7960();
    }
}
