// Stand-in for Minecraft 1.21.11's DataComponentTypes (class_9334): lore and enchantments.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore");
    public static final class_9331<class_9304> ENCHANTMENTS = new class_9331<>("enchantments");

    private class_9334() {}
}
