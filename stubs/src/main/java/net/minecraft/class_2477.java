// Stand-in for Minecraft 1.21.11's Language (class_2477): reads a language JSON file (key -> text) and translates keys
// with the bundled en_us.json.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class class_2477 {
    private static Map<String, String> english;

    private class_2477() {}

    public static void method_29425(InputStream in, BiConsumer<String, String> entries) {
        // Values go to the consumer exactly as written in this stub, while Minecraft's loader
        // first rewrites %d and %f format tokens to %s.
        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                .entrySet().forEach(entry -> entries.accept(entry.getKey(), entry.getValue().getAsString()));
    }

    static synchronized String translate(String key) {
        if (english == null) {
            english = new HashMap<>();
            try (InputStream in = class_2477.class.getResourceAsStream("/assets/minecraft/lang/en_us.json")) {
                method_29425(in, english::put);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return english.getOrDefault(key, key);
    }
}
