/*
 * Pins Setting's value type to Boolean and adds no behaviour, handing name, description and
 * default straight to Setting.
 */
package dev.mivavo.module.settings;

/**
 * An on/off value; BooleanComponent flips it and ConfigManager stores it as a JSON boolean.
 */
public class BooleanSetting extends Setting<Boolean> {

    public BooleanSetting(String name, String description, Boolean defaultValue) {
        super(name, description, defaultValue);
    }
}
