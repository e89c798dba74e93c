package dev.mivavo.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.mivavo.DonutHax;
import dev.mivavo.license.DeviceNamespace;
import dev.mivavo.module.Module;
import dev.mivavo.module.impl.misc.Menu;
import dev.mivavo.module.settings.BooleanSetting;
import dev.mivavo.module.settings.ItemPriceSetting;
import dev.mivavo.module.settings.KeybindSetting;
import dev.mivavo.module.settings.ModeSetting;
import dev.mivavo.module.settings.NumberSetting;
import dev.mivavo.module.settings.RangeSetting;
import dev.mivavo.module.settings.Setting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class ConfigManager {
    /**
     * Without APPDATA this resolves under the working directory.
     */
    public static final File universalDir = storageDirectory(new File(System.getenv().getOrDefault("APPDATA", ".")));
    public static final File configDir = storageDirectory(new File(DonutHax.mc.field_1697, "config"));

    private final File miscDir = new File(configDir, "misc");
    private final File configFile = new File(configDir, "config.json");

    /**
     * Returns parent/donuthax. If only the older "-Client" directory exists (named from
     * DeviceNamespace.ORIGINAL_ID with its first letter upper-cased), it is moved into the new
     * name. If the move fails and no new directory exists, the old one keeps being used so its
     * settings are not lost.
     */
    private static File storageDirectory(final File parent) {
        final File current = new File(parent, "donuthax");
        if (current.exists()) return current;

        final String previousId = DeviceNamespace.ORIGINAL_ID;
        final File previous = new File(parent, Character.toUpperCase(previousId.charAt(0))
                + previousId.substring(1) + "-Client");
        if (!previous.isDirectory()) return current;
        try {
            Files.move(previous.toPath(), current.toPath());
        } catch (final IOException error) {
            // A failed move is treated as done when the target directory exists anyway.
            if (!current.isDirectory()) {
                DonutHax.LOGGER.warn("Could not migrate the existing settings directory", error);
                return previous;
            }
        }
        return current;
    }

    public ConfigManager() {
        configDir.mkdirs();
        universalDir.mkdirs();
        miscDir.mkdirs();
        try {
            // Does nothing when the file already exists. A fresh empty file makes load return
            // before parsing.
            configFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered before load, so settings are written back on exit even when loading failed
        // part way.
        Runtime.getRuntime().addShutdownHook(new Thread(this::save));
        load();
    }

    public void load() {
        load(DonutHax.moduleManager.getModules());
    }

    /**
     * Modules, settings and keys missing from the file keep their current values. One malformed
     * value throws out of the whole loop, so modules before it are applied and those after it are
     * not.
     */
    public void load(List<Module> modules) {
        Gson gson = new Gson();
        try {
            String json = Files.readString(configFile.toPath());
            if (json.isBlank()) return;

            JsonObject object = gson.fromJson(json, JsonObject.class);
            if (object == null) return;

            for (Module module : modules) {
                JsonElement moduleElem = object.get(module.getName());
                if (moduleElem == null || !moduleElem.isJsonObject()) continue;

                JsonObject settingObj = moduleElem.getAsJsonObject();

                JsonElement enabledElem = settingObj.get("enabled");
                // A module is only enabled here, never disabled. It also needs to be persistent
                // and allowed by the license manager.
                if (enabledElem != null && enabledElem.getAsBoolean() && module.isPersistent() && DonutHax.licenseManager.allows(module)) module.enable();

                JsonElement keybindElem = settingObj.get("keybind");
                // Configs saved before keybind version 4 reset the Menu keybind to its default.
                if (module instanceof Menu && (!settingObj.has("keybindVersion") || settingObj.get("keybindVersion").getAsInt() < 4))
                    module.setKeybind(module.getDefaultKey());
                else if (keybindElem != null) {
                    int keybind = keybindElem.getAsInt();
                    module.setKeybind(keybind);
                }

                for (Setting<?> setting : module.getSettings()) {
                    // Ranges are stored as [min, max]. Shorter arrays are skipped and extra
                    // elements are ignored.
                    if (setting instanceof RangeSetting<?> range) {
                        JsonElement rangeElem = settingObj.get(setting.getName());
                        if (rangeElem == null || !rangeElem.isJsonArray()) continue;
                        JsonArray arr = rangeElem.getAsJsonArray();
                        if (arr.size() < 2) continue;
                        // Gson numbers are not of the setting's boxed type, so they are converted
                        // to the type the setting declares.
                        String type = range.getNumberType();
                        ((RangeSetting) setting).setMinValue(coerce(arr.get(0).getAsNumber(), type));
                        ((RangeSetting) setting).setMaxValue(coerce(arr.get(1).getAsNumber(), type));
                        continue;
                    }

                    if (setting instanceof ItemPriceSetting items) {
                        JsonElement itemsElem = settingObj.get(setting.getName());
                        if (itemsElem != null && itemsElem.isJsonObject())
                            items.fromJson(itemsElem.getAsJsonObject());
                        continue;
                    }

                    // Throws if the value is an object or array, which ends the whole load.
                    JsonPrimitive prim = settingObj.getAsJsonPrimitive(setting.getName());
                    if (prim == null) continue;

                    switch (setting) {
                        case BooleanSetting b -> b.setValue(prim.getAsBoolean());
                        case NumberSetting n -> n.setValue(coerce(prim.getAsNumber(), n.getNumberType()));
                        case KeybindSetting k -> k.setValue(prim.getAsInt());
                        case ModeSetting m -> m.setValue(prim.getAsString());
                        default -> {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Converts to the named boxed type, e.g. 3.7 with "Integer" gives 3 (truncated). Unknown type
     * names return the number unchanged.
     */
    private static Number coerce(Number n, String type) {
        return switch (type) {
            case "Integer" -> n.intValue();
            case "Long" -> n.longValue();
            case "Float" -> n.floatValue();
            case "Double" -> n.doubleValue();
            default -> n;
        };
    }

    /**
     * Starts from the existing file so entries for modules not registered in this run are kept.
     */
    public void save() {
        // Nothing is saved when running under the test harness.
        if (System.getenv("DONUTHAX_HARNESS") != null) return;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        JsonObject object;
        try {
            object = new Gson().fromJson(Files.readString(configFile.toPath()), JsonObject.class);
        } catch (Exception ignored) {
            object = null;
        }
        if (object == null) object = new JsonObject();

        for (Module mod : DonutHax.moduleManager.getModules()) {
            JsonObject settingObj = new JsonObject();

            // Non-persistent modules are always written as disabled.
            settingObj.add("enabled", new JsonPrimitive(mod.isPersistent() && mod.isEnabled()));
            settingObj.add("keybind", new JsonPrimitive(mod.getKeybind()));
            // Version 4 tells load to keep this Menu keybind instead of resetting it.
            if (mod instanceof Menu) settingObj.addProperty("keybindVersion", 4);
            for (Setting<?> setting : mod.getSettings()) {
                if (setting instanceof RangeSetting<?> rangeSetting) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(rangeSetting.getMinValue());
                    jsonArray.add(rangeSetting.getMaxValue());
                    settingObj.add(setting.getName(), jsonArray);
                } else if (setting instanceof ItemPriceSetting items) {
                    settingObj.add(setting.getName(), items.toJson());
                } else {
                    JsonPrimitive settingValue = switch (setting.getValue()) {
                        case Boolean b -> new JsonPrimitive(b);
                        case String s -> new JsonPrimitive(s);
                        case Number n -> new JsonPrimitive(n);
                        // Values of any other type, or null, are written as the string "FAILED"
                        // rather than dropped.
                        case null, default -> new JsonPrimitive("FAILED");
                    };
                    settingObj.add(setting.getName(), settingValue);
                }
            }
            object.add(mod.getName(), settingObj);
        }

        try (FileWriter fileWriter = new FileWriter(configFile)) {
            fileWriter.write(gson.toJson(object));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
