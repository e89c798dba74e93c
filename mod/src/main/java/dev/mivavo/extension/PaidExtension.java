/*
 * Loads a service provider from JAR bytes only after their size and SHA-256 match a
 * ReleaseCatalog.Target. The bytes are written to a temp file, a class loader is opened on it, and
 * the first provider whose class that loader defined is kept. The instance owns the loader and the
 * file: close releases both, and a failure inside open releases them before rethrowing.
 */
package dev.mivavo.extension;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.ServiceLoader;

public final class PaidExtension<T> implements AutoCloseable {
    private final Path path;
    private final URLClassLoader loader;
    public final T provider;

    private PaidExtension(Path path, URLClassLoader loader, T provider) {
        this.path = path;
        this.loader = loader;
        this.provider = provider;
    }

    public static <T> PaidExtension<T> open(byte[] jar, ReleaseCatalog.Target target, Class<T> service) throws Exception {
        // The size check runs first and skips hashing on a mismatch. HexFormat.of yields lowercase
        // hex, which fits the pattern ReleaseCatalog enforces.
        if (jar.length != target.size() || !HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar)).equals(target.digest()))
            throw new SecurityException("Auto Sell release digest mismatch");

        Path path = Files.createTempFile("donuthax-auto-sell-", ".jar"); URLClassLoader loader = null;
        // Fallback removal at JVM exit if neither the failure path nor close deletes the file.
        path.toFile().deleteOnExit();
        try {
            Files.write(path, jar);
            // The parent is the service type's loader, so the provider implements the same T the
            // caller holds.
            loader = new URLClassLoader(new URL[]{path.toUri().toURL()}, service.getClassLoader());
            // Only accept a provider defined by the extension JAR itself
            for (ServiceLoader.Provider<T> provider : ServiceLoader.load(service, loader).stream().toList())
                if (provider.type().getClassLoader() == loader) return new PaidExtension<>(path, loader, provider.get());
            // Reached when no provider exists or every provider came from a parent loader.
            throw new IllegalStateException("Missing feature provider");
        } catch (Exception | Error failure) {
            if (loader != null) loader.close();
            Files.deleteIfExists(path); throw failure;
        }
    }

    @Override
    public void close() {
        try {
            loader.close(); Files.deleteIfExists(path);
        } catch (IOException ignored) {
            // If closing or deleting fails, deletion is deferred to JVM exit.
            path.toFile().deleteOnExit();
        }
    }
}
