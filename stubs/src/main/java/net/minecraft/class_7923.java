// Stand-in for Minecraft 1.21.11's Registries (class_7923): the item registry (air by default), filled by class_1802.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>("item", true);

    static {
        class_1802.bootstrap();
    }

    private class_7923() {}
}
