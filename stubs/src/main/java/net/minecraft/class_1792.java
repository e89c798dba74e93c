// Stand-in for Minecraft 1.21.11's Item (class_1792): an item type with its block (for block items), its maximum stack
// size, and its translation key and name from the item registry id.
package net.minecraft;

public class class_1792 {
    final class_2248 block;
    private final int maxCount;

    public class_1792(class_2248 block, int maxCount) {
        this.block = block;
        this.maxCount = maxCount;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return (block != null ? "block." : "item.") + id.namespace() + "." + id.path();
    }

    public class_2561 method_63680() {
        return class_2561.method_43471(method_7876());
    }

    public int maxCount() {
        return maxCount;
    }
}
