// Stand-in for Minecraft 1.21.11's Identifier (class_2960): a namespace and a path, written "namespace:path".
package net.minecraft;

public record class_2960(String namespace, String path) {
    public class_2960 {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Parses "namespace:path" (or a bare path in minecraft); null when the text is not a valid identifier. */
    public static class_2960 method_12829(String text) {
        int colon = text.indexOf(':');
        try {
            // A leading colon gives null here, while Minecraft reads ":path" as minecraft:path.
            return colon < 0 ? new class_2960("minecraft", text) : new class_2960(text.substring(0, colon), text.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
