/*
 * The constructor only registers a Fabric CLIENT_STARTED callback, so nothing happens until the
 * client has started; the callback then enables the Menu module.
 */
package dev.mivavo;

import dev.mivavo.module.impl.misc.Menu;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

/**
 * Development hook for driving the client from outside: the ClickGUI opens as soon as the client
 * has started. MixinMouse keeps the cursor free and ConfigManager saves nothing while it runs.
 */
public class DevHarness {
    DevHarness() {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> DonutHax.moduleManager.getModule(Menu.class).enable());
    }
}
