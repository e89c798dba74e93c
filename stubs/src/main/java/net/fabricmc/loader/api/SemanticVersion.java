// Stand-in for Fabric Loader's SemanticVersion: numeric components, optional "-pre.release" and
// "+build" parts, ordered by the semantic versioning rules (build metadata is ignored).
package net.fabricmc.loader.api;

import standin.launch.SemVer;

public interface SemanticVersion extends Version {
    static SemanticVersion parse(String version) throws VersionParsingException {
        return SemVer.parse(version);
    }
}
