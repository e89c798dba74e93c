// Stand-in for Fabric Loader's FabricLoader: the loader the launcher (standin.launch.Launcher) set up.
package net.fabricmc.loader.api;

import standin.launch.Launcher;

import java.nio.file.Path;
import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Launcher.LOADER;
    }

    /** True when the system property fabric.development is "true", as in the real loader. */
    boolean isDevelopmentEnvironment();

    Optional<ModContainer> getModContainer(String id);

    Path getGameDir();
}
