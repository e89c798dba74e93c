package dev.mivavo.module;

import dev.mivavo.DonutHax;
import dev.mivavo.module.settings.Setting;
import dev.mivavo.screens.Theme;
import dev.mivavo.utility.Timer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Base for toggleable modules. While enabled, a module is registered on the event bus; disabling
 * unregisters it.
 */
public abstract class Module {
    private final List<Setting<?>> settings = new ArrayList<>();
    private final String name;
    private final String description;
    private final Category category;
    private boolean enabled;
    protected final Timer timer = new Timer();
    /**
     * Captured once, when the module is constructed.
     */
    protected final class_310 mc = class_310.method_1551();
    private int keybind = -1;
    private int defaultKey = -1;
    protected boolean silent;
    protected boolean persistent = true;

    public Module(String name, String description, Category category) {
        this.name = name;
        this.description = description;
        this.category = category;
    }

    protected void onEnable() {
    }

    protected void onDisable() {
    }

    public void onClientTick() {
    }

    public void onPlayerTick() {
    }

    public void onRenderTick() {
    }

    public void onHudRender(class_332 context) {
    }

    public void onWorldRender(class_4587 matrix) {
    }

    public void enable() {
        // DONUT modules refuse to enable without a world and player; enable returns silently and
        // enabled stays false.
        if (category == Category.DONUT && (mc.field_1687 == null || mc.field_1724 == null)) return;

        // A module that is not free needs require() to succeed before allows() is checked.
        if (!DonutHax.licenseManager.isFree(this) && !DonutHax.licenseManager.require()) return;

        if (!DonutHax.licenseManager.allows(this)) {
            // The license notice appears only while a screen is open or a world is loaded.
            if (mc.field_1755 != null || mc.field_1687 != null)
                DonutHax.notificationManager.notify("license", getName(), "Part of the DonutHax Bundle", Theme.EDITING);
            return;
        }

        // Set before onEnable so the hook already sees isEnabled() true; the timer is reset after
        // the hook, so its run time is not counted.
        enabled = true;

        onEnable();

        timer.reset();

        DonutHax.eventBus.register(this);

        if (silent) return;
        DonutHax.notificationManager.toggled(getName(), true);
    }

    public void disable() {
        // No guard here: calling it while already disabled runs onDisable and unregister again.
        enabled = false;

        onDisable();

        DonutHax.eventBus.unregister(this);

        if (silent) return;
        DonutHax.notificationManager.toggled(getName(), false);
    }

    public void toggle() {
        if (enabled) disable();
        else enable();
    }

    public List<Setting<?>> getSettings() {
        // Filled by reflection on the first call and then cached; a module with no Setting fields
        // rescans on every call.
        if (!settings.isEmpty()) return settings;

        // Only fields declared on the concrete class are found, not inherited ones.
        for (Field field : getClass().getDeclaredFields()) {
            if (Setting.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    settings.add((Setting<?>) field.get(this));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        for (Setting<?> setting : settings) setting.setModule(this);

        return settings;
    }

    protected boolean passedMs(long ms) {
        // True at most once per interval; restarting the timer on success makes the next wait
        // start from now.
        if (timer.passedMs(ms)) {
            timer.reset();
            return true;
        }

        return false;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getKeybind() {
        return keybind;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    public void setKeybind(int key) {
        keybind = key;
    }

    public void setDefaultKey(int key) {
        this.defaultKey = key;
        // Setting the default also overwrites the current keybind.
        setKeybind(defaultKey);
    }

    public void sendMessage(String message) {
        // Without a player there is no chat to write to, so the message goes to standard output.
        if (mc.field_1724 == null) {
            System.out.println("[DonutHax] " + message);
        } else {
            mc.field_1724.method_7353(class_2561.method_43470(message), false);
        }
    }

    public enum Category {
        DONUT,
        COMBAT,
        VISUAL,
        PLAYER,
        MISC
    }
}
