/*
 * An Integer setting that holds a key code; getKeyName turns the current code into display text
 * through KeyUtility.
 */
package dev.mivavo.module.settings;

import dev.mivavo.utility.KeyUtility;

public class KeybindSetting extends Setting<Integer> {

    public KeybindSetting(String name, String description, Integer defaultValue) {
        super(name, description, defaultValue);
    }

    public String getKeyName() {
        return KeyUtility.getKeyName(getValue());
    }

}
