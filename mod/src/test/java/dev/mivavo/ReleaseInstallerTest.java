/*
 * Runs ReleaseInstaller in its own JVM and checks when it swaps the installed jar. job() builds
 * the folder the installer runs from. install() passes it the game pid, both paths and the SHA
 * digests of the expected old and new contents, then waits for it to end. The swap must follow the
 * game's exit and be skipped when the installed bytes no longer match the old digest, and the job
 * folder must be removed either way.
 */
package dev.mivavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReleaseInstallerTest {
    /** A job folder as the installer's schedule lays it out: the staged bytes and the installer's own class. */
    static Path job(Path updates, String staged) throws Exception {
        Path job = Files.createTempDirectory(Files.createDirectories(updates), "release-");
        Files.writeString(job.resolve("download.pending"), staged);
        // The class file goes under dev/mivavo so that, with only the job folder on its classpath,
        // the child JVM finds the class there.
        try (InputStream code = ReleaseInstaller.class.getResourceAsStream("ReleaseInstaller.class")) {
            Files.copy(code, Files.createDirectories(job.resolve("dev/mivavo")).resolve("ReleaseInstaller.class"));
        }
        return job;
    }

    static void install(long pid, Path installed, Path job, String oldText, String newText) throws Exception {
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", job.toString(),
                "dev.mivavo.ReleaseInstaller", Long.toString(pid), installed.toString(), job.toString(),
                ReleaseFilesTest.sha(oldText.getBytes(StandardCharsets.UTF_8)), ReleaseFilesTest.sha(newText.getBytes(StandardCharsets.UTF_8)))
                .inheritIO().start().waitFor();
    }

    @Test
    void swapsTheStagedJarAfterTheGameExitsUnlessTheJarChanged(@TempDir Path mods) throws Exception {
        Path installed = Files.writeString(mods.resolve("donuthax-1.0.0.jar"), "old");
        Path updates = mods.resolve(".donuthax-updates");
        Path job = job(updates, "new");
        // A short-lived process plays the game; this needs a sleep command on the host.
        Process game = new ProcessBuilder("sleep", "1").start();
        install(game.pid(), installed, job, "old", "new");
        assertFalse(game.isAlive());
        assertEquals("new", Files.readString(installed));
        assertFalse(Files.exists(job));

        Files.writeString(installed, "changed by hand");
        job = job(updates, "newer");
        install(game.pid(), installed, job, "new", "newer");
        assertEquals("changed by hand", Files.readString(installed));
        assertFalse(Files.exists(job));
    }
}
