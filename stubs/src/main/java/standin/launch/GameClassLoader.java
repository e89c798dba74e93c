// Stand-in for Fabric Loader's Knot class loader: the game (stand-in Minecraft, Fabric API, the
// stand-in's console and servers) and the mod are defined here from their bytes, child first, each
// class passed through Mixin's transformer; the loader API, Mixin and the libraries come from the parent.
package standin.launch;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

final class GameClassLoader extends URLClassLoader {
    private static final String[] GAME = {"net.minecraft.", "com.mojang.", "net.fabricmc.fabric.", "dev.mivavo.", "standin."};
    IMixinTransformer transformer;

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(Path modJar, ClassLoader parent) throws IOException {
        super(new URL[] {modJar.toUri().toURL()}, parent);
    }

    private static boolean isGame(String name) {
        if (name.startsWith("standin.launch.")) return false;
        for (String prefix : GAME) if (name.startsWith(prefix)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = classBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) throw new ClassNotFoundException(name);
                // Only Mixin's transformer runs on game classes here, while Knot also applies
                // Fabric Loader's own changes, such as access wideners, to their bytes.
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    // The mod jar first, so a copy of the mod on the parent's class path never shadows it.
    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    byte[] classBytes(String name) throws IOException {
        URL url = getResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
