// Stand-in for Minecraft 1.21.11's InventoryScreen (class_490): the player's own inventory menu.
package net.minecraft;

public class class_490 extends class_465<class_1703> {
    public class_490(class_746 player) {
        // A literal title; the real screen's is translatable.
        super(player.field_7498, player.method_31548(), class_2561.method_43470("Crafting"));
    }
}
