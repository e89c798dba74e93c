// Stand-in for Minecraft 1.21.11's Enchantment (class_1887) with the registry of the vanilla enchantment ids; their
// English names are in en_us.json.
package net.minecraft;

public final class class_1887 {
    /**
     * A fixed static registry here; in Minecraft enchantments are data-driven, in the world's
     * dynamic registries.
     */
    public static final class_2378<class_1887> REGISTRY = new class_2378<>("enchantment", false);

    static {
        for (String id : ("protection fire_protection feather_falling blast_protection projectile_protection respiration"
                + " aqua_affinity thorns depth_strider frost_walker binding_curse soul_speed swift_sneak sharpness smite"
                + " bane_of_arthropods knockback fire_aspect looting sweeping_edge efficiency silk_touch unbreaking fortune"
                + " power punch flame infinity luck_of_the_sea lure loyalty impaling riptide channeling multishot quick_charge"
                + " piercing density breach wind_burst lunge mending vanishing_curse").split(" "))
            REGISTRY.register(id, new class_1887());
    }

    private class_1887() {}
}
