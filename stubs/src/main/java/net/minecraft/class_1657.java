// Stand-in for Minecraft 1.21.11's PlayerEntity (class_1657): the inventory, the player's own screen handler and the
// handler of the open menu.
package net.minecraft;

public class class_1657 extends class_1297 {
    private final class_1661 inventory = new class_1661();
    public final class_1703 field_7498 = class_1703.player(inventory);
    public class_1703 field_7512 = field_7498;

    public class_1661 method_31548() {
        return inventory;
    }

    public boolean method_24518(class_1792 item) {
        return inventory.method_5438(inventory.method_67532()).method_31574(item) || inventory.method_5438(40).method_31574(item);
    }
}
