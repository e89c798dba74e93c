package dev.mivavo.module.impl.misc;

import dev.mivavo.DonutHax;
import dev.mivavo.event.EventListener;
import dev.mivavo.event.impl.EventMinecraftTick;
import dev.mivavo.module.Module;
import dev.mivavo.screens.ClickGUI;
import org.lwjgl.glfw.GLFW;

public class Menu extends Module {
    public Menu() {
        super("Menu", "Customize the ClickGUI", Category.MISC);
        setDefaultKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        this.silent = true;
        this.persistent = false;
    }

    @Override
    protected void onEnable() {
        // Returns without opening anything when both mc.field_1687 and mc.field_1755 are set;
        // otherwise the license bundle is retried before the ClickGUI opens.
        if (mc.field_1687 != null && mc.field_1755 != null) return;

        DonutHax.licenseManager.retryBundle();
        mc.method_1507(new ClickGUI());
    }

    @Override
    protected void onDisable() {
        if (mc.field_1755 instanceof ClickGUI gui)
            gui.method_25419();
    }

    /**
     * Turns the module off once mc.field_1755 is no longer a ClickGUI, so closing the GUI by any
     * route disables it.
     */
    @EventListener
    private void onMinecraftTick(EventMinecraftTick event) {
        if (!(mc.field_1755 instanceof ClickGUI))
            this.disable();
    }
}
