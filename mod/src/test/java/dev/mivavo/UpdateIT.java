/*
 * Starts the mod's 1.0.0 jar through Host with its update server set to a local releases folder,
 * then checks the run's output and what is left in the mods folder. game() lays out the folders,
 * and start() runs a join and 40 ticks and returns the output the assertions search. The cases
 * cover staging a newer release, silence when only the running version is listed, and the notices
 * for a digest mismatch, an unlisted running version and a bad signature.
 */
package dev.mivavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Release starts of the mod jar (version 1.0.0) from `<game>/mods/` against the update server stand-in,
 * which lists the jars of a releases folder.
 */
class UpdateIT {
    @TempDir
    Path root;

    /** A game folder with the running jar in its mods folder, and a releases folder holding the given releases. */
    static Path game(Path root, String name, String... versions) throws Exception {
        Path game = root.resolve(name), releases = Files.createDirectories(game.resolve("releases"));
        Files.copy(Path.of(Host.JAR), Files.createDirectories(game.resolve("mods")).resolve("donuthax-1.0.0.jar"));
        for (String version : versions) {
            Path release = releases.resolve("donuthax-" + version + ".jar");
            // The 1.0.0 release is the running jar itself, so its hash matches the installed one;
            // other versions are generated jars with different bytes.
            if (version.equals("1.0.0")) Files.copy(Path.of(Host.JAR), release);
            else Files.write(release, ReleaseFilesTest.jar("donuthax", version));
        }
        return game;
    }

    static String start(Path game, String... options) throws Exception {
        Host host = new Host();
        host.jvm.clear();
        host.jar = game.resolve("mods/donuthax-1.0.0.jar").toString();
        host.options.addAll(List.of("--update-server", game.resolve("releases").toString()));
        host.options.addAll(List.of(options));
        return host.run(game, "join", "tick 40");
    }

    @Test
    void aNewerReleaseIsStagedAndOlderListedOnesDeleted() throws Exception {
        Path game = game(root, "game", "1.0.0", "1.1.0", "0.9.0");
        Path mods = game.resolve("mods");
        // The 0.9.0 copy in mods is listed and older, so it must be deleted; 0.8.0 is not in
        // releases, so it stays, as does the running 1.0.0 jar.
        Files.copy(game.resolve("releases/donuthax-0.9.0.jar"), mods.resolve("donuthax-0.9.0.jar"));
        Files.write(mods.resolve("donuthax-0.8.0.jar"), ReleaseFilesTest.jar("donuthax", "0.8.0"));
        String out = start(game);
        assertTrue(out.contains("[notice] Update ready: Restart Minecraft for v1.1.0"), out);
        // Equal hashes show that the staged 1.1.0 jar is byte for byte the listed one.
        assertEquals(ReleaseFiles.hash(game.resolve("releases/donuthax-1.1.0.jar")), ReleaseFiles.hash(mods.resolve("donuthax-1.1.0.jar")));
        assertFalse(Files.exists(mods.resolve("donuthax-0.9.0.jar")), out);
        assertTrue(Files.exists(mods.resolve("donuthax-0.8.0.jar")), out);
        assertTrue(Files.exists(mods.resolve("donuthax-1.0.0.jar")), out);
    }

    @Test
    void theSameVersionAloneShowsNothing() throws Exception {
        String out = start(game(root, "game", "1.0.0"));
        // The logged list request shows that the check ran even though nothing is announced.
        assertTrue(out.contains("GET /releases.json"), out);
        assertFalse(out.contains("[notice]"), out);
    }

    @Test
    void aJarOrListThatDoesNotCheckOutIsReported() throws Exception {
        assertTrue(start(game(root, "digest", "1.0.0"), "--wrong-digest", "1.0.0")
                .contains("[notice] JAR checksum mismatch: Replace this file from updates.example"));
        // With no 1.0.0 in releases the running version is unknown, yet 1.1.0 is still offered.
        String unlisted = start(game(root, "unlisted", "1.1.0"));
        assertTrue(unlisted.contains("[notice] Unrecognized version: Check your JAR at updates.example"), unlisted);
        assertTrue(unlisted.contains("[notice] Update available: Get v1.1.0 at updates.example"), unlisted);
        assertTrue(start(game(root, "signature", "1.0.0", "1.1.0"), "--bad-signature")
                .contains("[notice] Verification unavailable: Check your JAR at updates.example"));
    }
}
