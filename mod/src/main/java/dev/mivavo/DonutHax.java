/*
 * Fabric entry point that builds the mod's shared objects once at load and exposes them through
 * static fields, so other code reaches the managers, event bus, logger and class_310 instance
 * without passing references. The event bus exists as soon as the class loads. mc and the managers
 * stay null until onInitialize assigns them. Each dev helper starts only when its environment
 * variable is present and Fabric reports a development environment.
 */
package dev.mivavo;

import dev.mivavo.event.EventBus;
import dev.mivavo.license.LicenseManager;
import dev.mivavo.manager.ConfigManager;
import dev.mivavo.manager.ModuleManager;
import dev.mivavo.manager.NotificationManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DonutHax implements ModInitializer {
    public static final String MOD_ID = "donuthax";
    public static ModuleManager moduleManager;
    public static ConfigManager configManager;
    public static NotificationManager notificationManager;
    public static LicenseManager licenseManager;

    public static EventBus eventBus = new EventBus();
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static class_310 mc;

    @Override
    public void onInitialize() {
        // Assigned before any manager is constructed, so it is already set while the managers
        // below are built.
        mc = class_310.method_1551();
        // Init managers
        moduleManager = new ModuleManager();
        notificationManager = new NotificationManager();
        licenseManager = new LicenseManager();
        configManager = new ConfigManager();
        new UpdateChecker();

        LOGGER.info("Hello Fabric world!");

        // The variable only has to exist, whatever its value, and a non-development launch skips
        // the helper even when it is set.
        if (System.getenv("DONUTHAX_HARNESS") != null && FabricLoader.getInstance().isDevelopmentEnvironment()) {
            new DevHarness();
        }

        if (System.getenv("DONUTHAX_AUTOSTART") != null && FabricLoader.getInstance().isDevelopmentEnvironment()) {
            new DevAutostart();
        }

        if (System.getenv("DONUTHAX_AH_PROBE") != null && FabricLoader.getInstance().isDevelopmentEnvironment()) {
            new AhProbe();
        }
    }
}
