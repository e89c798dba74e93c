// Stand-in for Minecraft 1.21.11's RegistryKey (class_5321): the registry an entry belongs to and its id there.
package net.minecraft;

/**
 * Compares as a record; real keys are interned through a factory.
 */
public record class_5321<T>(class_2960 registry, class_2960 value) {
    public class_2960 method_29177() {
        return value;
    }
}
