// Stand-in for Fabric Loader's launcher (Knot) and its FabricLoader: reads the mod jar's
// fabric.mod.json, loads the stand-in Minecraft and the mod through GameClassLoader with Mixin's
// transformer and the mod's mixin configs, then hands over to the console, which creates the client,
// runs the "main" entrypoints and starts the client.
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

public final class Launcher implements FabricLoader {
    public static final Launcher LOADER = new Launcher();
    private final Map<String, ModContainer> mods = new HashMap<>();
    private Path gameDir = Path.of(".");

    private record Mod(Version getVersion, List<Path> getPaths) implements ModContainer, ModMetadata, ModOrigin {
        public ModMetadata getMetadata() { return this; }
        public ModOrigin getOrigin() { return this; }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: java -jar donuthax-stubs-<version>.jar <mod jar> <game folder> [options]");
            System.exit(2);
        }
        Path jar = Path.of(args[0]).toAbsolutePath().normalize();
        LOADER.gameDir = Files.createDirectories(Path.of(args[1])).toAbsolutePath().normalize();
        JsonObject meta;
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            meta = JsonParser.parseReader(new InputStreamReader(zip.getInputStream(zip.getEntry("fabric.mod.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Only the mod given is registered, so getModContainer finds no other id, whereas Fabric
        // Loader also lists minecraft, fabricloader, java and every other loaded mod.
        LOADER.mods.put(meta.get("id").getAsString(), new Mod(SemVer.parse(meta.get("version").getAsString()), List.of(jar)));

        GameClassLoader loader = new GameClassLoader(jar, Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        GameMixinService.start(loader, names(meta.get("mixins"), "config"));

        // Only "main" entrypoints run, and each must name a class with a no-argument constructor,
        // whereas Fabric Loader also runs "client" ones on a client and accepts field and method
        // references.
        List<String> entrypoints = names(meta.getAsJsonObject("entrypoints").get("main"), "value");
        Runnable initMods = () -> {
            for (String name : entrypoints) {
                try {
                    ((ModInitializer) loader.loadClass(name).getDeclaredConstructor().newInstance()).onInitialize();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + name, e);
                }
            }
        };
        try {
            Class.forName("standin.console.Console", true, loader).getMethod("run", Path.class, Runnable.class, List.class)
                .invoke(null, LOADER.gameDir, initMods, List.of(args).subList(2, args.length));
        } catch (InvocationTargetException e) {
            // A crash ends the game, as in the real client, even with server threads still running.
            e.getCause().printStackTrace();
            System.exit(1);
        }
    }

    // fabric.mod.json lists entrypoints and mixin configs as strings or as objects holding the name.
    private static List<String> names(JsonElement list, String key) {
        List<String> names = new ArrayList<>();
        if (list != null) {
            for (JsonElement e : list.getAsJsonArray()) names.add(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString());
        }
        return names;
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }
}
