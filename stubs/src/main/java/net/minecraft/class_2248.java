// Stand-in for Minecraft 1.21.11's Block (class_2248): the block a block item places; other items have air.
package net.minecraft;

public class class_2248 {
    public static class_2248 method_9503(class_1792 item) {
        return item.block == null ? class_2246.field_10124 : item.block;
    }
}
