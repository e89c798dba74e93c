// Stand-in for Minecraft 1.21.11's RegistryEntry (class_6880): a registered value with its key.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    Optional<class_5321<T>> method_40230();

    record Reference<T>(class_5321<T> key, T value) implements class_6880<T> {
        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }
    }
}
