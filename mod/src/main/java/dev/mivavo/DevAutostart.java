/*
 * Checks on each tick whether both mc.field_1724 and mc.field_1687 are non-null. The first time
 * they are, it unregisters itself and enables AuctionSniper through the module manager.
 */
package dev.mivavo;

import dev.mivavo.event.EventListener;
import dev.mivavo.event.impl.EventMinecraftTick;
import dev.mivavo.module.impl.donut.AuctionSniper;

/**
 * Development hook: enables the Auction Sniper once, the first time the player is in a world.
 */
public class DevAutostart {
    DevAutostart() {
        DonutHax.eventBus.register(this);
    }

    @EventListener
    private void onTick(EventMinecraftTick event) {
        if (DonutHax.mc.field_1724 == null || DonutHax.mc.field_1687 == null) return;
        // Unregistering before enabling makes this fire once, so leaving and rejoining a world
        // never enables the module again.
        DonutHax.eventBus.unregister(this);
        DonutHax.moduleManager.getModule(AuctionSniper.class).enable();
    }
}
