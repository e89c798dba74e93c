// Stand-in for Minecraft 1.21.11's SlotActionType (class_1713): pick up, quick move (Shift) and swap with a hotbar slot.
package net.minecraft;

public enum class_1713 {
    field_7790, field_7794, field_7791
}
