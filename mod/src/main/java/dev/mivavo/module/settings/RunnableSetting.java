/*
 * A setting whose value is a Runnable supplied at construction and held like any other value.
 */
package dev.mivavo.module.settings;

public class RunnableSetting extends Setting<Runnable> {

    public RunnableSetting(String name, String description, Runnable defaultValue) {
        super(name, description, defaultValue);
    }
}
