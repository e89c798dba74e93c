// Stand-in for Minecraft 1.21.11's Registry (class_2378): values by id in registration order, ids by value, and a
// default value for unknown ids where the registry has one (the item registry's is air).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class class_2378<T> {
    private final class_2960 id;
    private final Map<class_2960, class_6880.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.Reference<T>> byValue = new IdentityHashMap<>();
    private final boolean defaulted;
    private T fallback;

    /** A defaulted registry answers unknown ids with its first registered value. */
    public class_2378(String name, boolean defaulted) {
        id = class_2960.method_60655("minecraft", name);
        this.defaulted = defaulted;
    }

    public T register(String path, T value) {
        class_6880.Reference<T> entry = new class_6880.Reference<>(new class_5321<>(id, class_2960.method_60655("minecraft", path)), value);
        byId.put(entry.key().method_29177(), entry);
        byValue.put(value, entry);
        if (defaulted && fallback == null) fallback = value;
        return value;
    }

    /**
     * A value never registered gives null even in a defaulted registry; Minecraft's defaulted
     * registry answers its default id.
     */
    public class_2960 method_10221(T value) {
        class_6880.Reference<T> entry = byValue.get(value);
        return entry == null ? null : entry.key().method_29177();
    }

    public Stream<T> method_10220() {
        return byId.values().stream().map(class_6880.Reference::value);
    }

    public boolean method_10250(class_2960 key) {
        return byId.containsKey(key);
    }

    public T method_63535(class_2960 key) {
        class_6880.Reference<T> entry = byId.get(key);
        return entry == null ? fallback : entry.value();
    }

    public class_6880<T> entry(class_2960 key) {
        return byId.get(key);
    }
}
