// Stand-in for Minecraft 1.21.11's GameOptions (class_315): whether the HUD is hidden (F1).
package net.minecraft;

public class class_315 {
    public boolean field_1842;
}
