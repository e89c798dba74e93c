// Stand-in for Minecraft 1.21.11's Items (class_1802): registers the stand-in's items (block items first, air the
// default), with the constants the mod names. An entry "id:n" has a maximum stack size of n (64 otherwise).
package net.minecraft;

public final class class_1802 {
    /**
     * Only these items are registered, unlike Minecraft, which registers every vanilla item, so
     * any other id gives air.
     */
    private static final String BLOCKS = "air stone cobblestone dirt grass_block sand gravel oak_log oak_planks glass obsidian"
            + " crying_obsidian blackstone gilded_blackstone ancient_debris netherite_block diamond_block emerald_block gold_block"
            + " iron_block tnt chest ender_chest hopper anvil beacon spawner shulker_box:1";
    private static final String ITEMS = "netherite_ingot netherite_scrap diamond emerald gold_ingot iron_ingot golden_apple"
            + " enchanted_golden_apple golden_carrot ender_pearl:16 experience_bottle end_crystal nether_star shulker_shell"
            + " firework_rocket enchanted_book:1 totem_of_undying:1 elytra:1 mace:1 trident:1 bow:1 crossbow:1"
            + " netherite_sword:1 netherite_pickaxe:1 netherite_axe:1 netherite_shovel:1 netherite_hoe:1 netherite_helmet:1"
            + " netherite_chestplate:1 netherite_leggings:1 netherite_boots:1 diamond_sword:1 diamond_pickaxe:1 diamond_axe:1"
            + " diamond_shovel:1 diamond_hoe:1 diamond_helmet:1 diamond_chestplate:1 diamond_leggings:1 diamond_boots:1";

    static {
        for (String entry : BLOCKS.split(" ")) register(entry, true);
        for (String entry : ITEMS.split(" ")) register(entry, false);
    }

    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_22019 = get("ancient_debris");
    public static final class_1792 field_22020 = get("netherite_ingot");
    public static final class_1792 field_23847 = get("gilded_blackstone");
    public static final class_1792 field_8367 = get("enchanted_golden_apple");

    private class_1802() {}

    /** Called by class_7923 so the registry is filled whichever of the two classes is used first. */
    static void bootstrap() {}

    private static void register(String entry, boolean block) {
        String[] parts = entry.split(":");
        class_2248 placed = !block ? null : parts[0].equals("air") ? class_2246.field_10124 : new class_2248();
        class_7923.field_41178.register(parts[0], new class_1792(placed, parts.length > 1 ? Integer.parseInt(parts[1]) : 64));
    }

    private static class_1792 get(String path) {
        return class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", path));
    }
}
