package dev.mivavo.manager;

import dev.mivavo.DonutHax;
import dev.mivavo.event.EventListener;
import dev.mivavo.event.impl.EventKeyboard;
import dev.mivavo.event.impl.EventMinecraftTick;
import dev.mivavo.event.impl.EventPlayerTick;
import dev.mivavo.event.impl.EventRenderTick;
import dev.mivavo.module.Module;
import dev.mivavo.module.impl.donut.AuctionSniper;
import dev.mivavo.module.impl.misc.Menu;
import dev.mivavo.screens.ClickGUI;
import dev.mivavo.screens.elements.Element;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Owns every module in name order and passes tick, render and key events to the enabled ones.
 */
public class ModuleManager {
    private final List<Module> modules = new ArrayList<>();

    public ModuleManager() {
        modules.add(new AuctionSniper());

        boolean developmentBuild = false;

        // DevelopmentModules is optional and its absence is silent. If it exists but register
        // cannot be called, startup fails.
        try {
            final Class<?> developmentModules = Class.forName("dev.mivavo.DevelopmentModules");
            developmentModules.getMethod("register", List.class).invoke(null, modules);
            developmentBuild = true;
        } catch (ClassNotFoundException ignored) {
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Could not load development modules", error);
        }

        // Development builds and environments also load the optional modules that are present.
        if (developmentBuild || FabricLoader.getInstance().isDevelopmentEnvironment()) {
            addIfPresent("dev.mivavo.module.impl.combat.AutoAnchor");
            addIfPresent("dev.mivavo.module.impl.combat.AutoCrystal");
            addIfPresent("dev.mivavo.module.impl.combat.AutoHitCrystal");
            addIfPresent("dev.mivavo.module.impl.combat.AutoTotem");
            addIfPresent("dev.mivavo.module.impl.combat.Triggerbot");
            addIfPresent("dev.mivavo.module.impl.visual.Freelook");
            addIfPresent("dev.mivavo.module.impl.visual.Overlays");
        }

        // Added last, but the sort below places it by name like the others.
        modules.add(new Menu());

        // Sort by name
        modules.sort(Comparator.comparing(Module::getName));

        // Register to the bus
        DonutHax.eventBus.register(this);
    }

    /**
     * A missing class is skipped. A class without an accessible no-argument constructor, or one
     * whose constructor throws, is logged and left out.
     */
    private void addIfPresent(final String className) {
        try {
            modules.add((Module) Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException ignored) {
        } catch (ReflectiveOperationException error) {
            DonutHax.LOGGER.warn("Couldn't load optional module {}: {}", className, error.getMessage());
        }
    }

    public List<Module> getModules() {
        return modules;
    }

    /**
     * Returns the first module that is an instance of clazz, subclasses included, or null if there
     * is none.
     */
    public <T> T getModule(Class<T> clazz) {
        for (Module module : modules) {
            if (clazz.isInstance(module)) return clazz.cast(module);
        }
        return null;
    }

    @EventListener
    private void onMinecraftTick(EventMinecraftTick event) {

        // Only while in a world,
        if (DonutHax.mc.field_1724 == null || DonutHax.mc.field_1687 == null) return;

        // and while the player is alive.
        if (!DonutHax.mc.field_1724.method_5805()) return;

        for (Module module : modules) {
            if (module.isEnabled()) module.onClientTick();
        }
    }

    /**
     * Unlike the other handlers, this one has no world check.
     */
    @EventListener
    private void onPlayerTick(EventPlayerTick event) {
        for (Module module : modules) {
            if (!module.isEnabled()) continue;
            module.onPlayerTick();
        }
    }

    @EventListener
    private void onRenderTick(EventRenderTick event) {
        // Only while in a world
        if (DonutHax.mc.field_1724 == null || DonutHax.mc.field_1687 == null) return;

        for (Module module : modules) {
            if (!module.isEnabled()) continue;
            module.onRenderTick();
        }
    }

    @EventListener
    private void onKeyPress(EventKeyboard event) {
        // Only PRESS actions toggle.
        if (event.action != EventKeyboard.Action.PRESS) return;

        // While a ClickGUI element has focus, keys go to that element rather than to keybinds.
        if (DonutHax.mc.field_1755 instanceof ClickGUI && Element.focused != null) return;

        // Keybinds only toggle with no screen open, except for the Menu module
        for (Module module : modules) {
            // Every module bound to the key toggles, not just the first one.
            if (module.getKeybind() == event.key && (DonutHax.mc.field_1755 == null || module.getName().equals("Menu")))
                module.toggle();
        }
    }
}
