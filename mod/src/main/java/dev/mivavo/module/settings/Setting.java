/*
 * A generic base setting that holds a name, description, default and current value, plus an owning
 * module and a visibility condition. The current value starts as the default object itself, and
 * setValue and resetValue replace it without checks. Subclasses override resetValue where the
 * default must be copied or extra state reset.
 */
package dev.mivavo.module.settings;

import dev.mivavo.module.Module;

public class Setting<V> {
    /**
     * Null until setModule is called after construction.
     */
    private Module module;
    private final String name;
    private final String description;
    private final V defaultValue;
    private V value;
    /**
     * Visible by default; isVisible evaluates the supplier again on every call.
     */
    private java.util.function.BooleanSupplier visible = () -> true;

    public Setting(String name, String description, V defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    public V getDefaultValue() {
        return defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public void resetValue() {
        setValue(defaultValue);
    }

    /** Show this setting only while the given condition holds; hidden settings keep their value. */
    public void setVisibility(java.util.function.BooleanSupplier condition) {
        this.visible = condition;
    }

    public boolean isVisible() {
        return visible.getAsBoolean();
    }
}
