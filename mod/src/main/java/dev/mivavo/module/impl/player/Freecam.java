/*
 * Declares a player-category module whose constructor only supplies a name, description and
 * category.
 */
package dev.mivavo.module.impl.player;

import dev.mivavo.module.Module;

public class Freecam extends Module {
    public Freecam() {
        super("Freecam", "Freely explore the loaded world", Category.PLAYER);
    }
}
