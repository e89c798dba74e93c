// Stand-in for Minecraft 1.21.11's PlayerInput (class_10185): which movement keys are held.
package net.minecraft;

public record class_10185(boolean comp_3159, boolean comp_3160, boolean comp_3161, boolean comp_3162,
                          boolean jump, boolean sneak, boolean sprint) {
    public static final class_10185 NONE = new class_10185(false, false, false, false, false, false, false);
}
