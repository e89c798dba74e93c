/*
 * Keeps the current mode as a plain String in Setting, with the allowed names in a fixed list used
 * by cycle.
 */
package dev.mivavo.module.settings;

import java.util.List;

/**
 * One of a fixed list of modes, stored by name.
 */
public class ModeSetting extends Setting<String> {
    private final List<String> modes;

    public ModeSetting(String name, String description, String defaultValue, String... modes) {
        super(name, description, defaultValue);
        this.modes = List.of(modes);
    }

    public boolean is(String mode) {
        return getValue().equals(mode);
    }

    /**
     * Steps through the modes by direction, wrapping at both ends.
     */
    public void cycle(int direction) {
        // floorMod keeps the index in range for negative steps. With modes A, B, C, value A and
        // direction -1 give floorMod(-1, 3) = 2, so C. A value not in the list has index -1, so +1
        // lands on the first mode. An empty list makes floorMod divide by zero and throw.
        setValue(modes.get(Math.floorMod(modes.indexOf(getValue()) + direction, modes.size())));
    }
}
