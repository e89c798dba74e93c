// Stand-in for Minecraft 1.21.11's Blocks (class_2246): air, the block of items that place none.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248();

    private class_2246() {}
}
