// Stand-in for Fabric Loader's ModContainer: a loaded mod, its metadata and the jar it came from.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
    ModMetadata getMetadata();

    ModOrigin getOrigin();
}
