/*
 * Opens the ClickGUI when enabled and turns itself off once that screen is gone, so the module
 * state follows the screen.
 */
package dev.mivavo.module.impl.misc;

import dev.mivavo.DonutHax;
import dev.mivavo.event.EventListener;
import dev.mivavo.event.impl.EventMinecraftTick;
import dev.mivavo.module.Module;
import dev.mivavo.screens.ClickGUI;

public class Menu extends Module {
    public static final int KEYBIND_VERSION = 4;

    public Menu() {
        super("Menu", "Open the ClickGUI. Middle click this module to change the GUI key.", Module.Category.MISC);
        this.setDefaultKey(345);
        this.silent = true;
        this.persistent = false;
    }

    @Override
    protected void onEnable() {
        // Don't replace another screen that is already open in a world.
        if (mc.field_1687 != null && mc.field_1755 != null) return;

        // The license bundle is retried on each opening, before the GUI is built.
        DonutHax.licenseManager.retryBundle();

        mc.method_1507(new ClickGUI());
    }

    @Override
    protected void onDisable() {
        if (mc.field_1755 instanceof ClickGUI clickGUI) {
            clickGUI.method_25419();
        }
    }

    @EventListener
    private void onMinecraftTick(EventMinecraftTick event) {
        // This also undoes an enable that returned early because another screen was open.
        if (!(mc.field_1755 instanceof ClickGUI)) this.disable();
    }
}
