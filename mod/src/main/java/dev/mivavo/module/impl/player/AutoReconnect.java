/*
 * Declares a player-category module that only passes its name, description and category upward.
 */
package dev.mivavo.module.impl.player;

import dev.mivavo.module.Module;

public class AutoReconnect extends Module {
    public AutoReconnect() {
        super("AutoReconnect", "Automatically reconnect to the last connected server upon disconnect", Category.PLAYER);
    }
}
