// Stand-in for Minecraft 1.21.11's Input (class_744): the held movement keys and the movement vector the tick builds
// from them (forward/backward on y, left/right on x, normalised).
package net.minecraft;

public class class_744 {
    public class_10185 field_54155 = class_10185.NONE;
    public class_241 field_55868 = class_241.ZERO;

    /**
     * Empty in the real base class; its keyboard subclass fills this from key bindings.
     */
    public void method_3129() {
        class_10185 keys = field_54155;
        float forward = keys.comp_3159() == keys.comp_3160() ? 0 : keys.comp_3159() ? 1 : -1;
        float sideways = keys.comp_3161() == keys.comp_3162() ? 0 : keys.comp_3161() ? 1 : -1;
        field_55868 = new class_241(sideways, forward).method_35581();
    }
}
