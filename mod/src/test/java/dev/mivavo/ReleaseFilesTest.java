/*
 * Builds tiny jars in memory whose only entry is a fabric.mod.json with an id and version. Their
 * lowercase hex SHA-256 drives ReleaseFiles.stage and ReleaseFiles.deleteOlder in a temporary mods
 * folder. Staging is checked for where it writes, when it accepts an existing file, and which
 * hash, id or version mismatches it rejects. Cleanup is checked for deleting by content hash
 * rather than by file name.
 */
package dev.mivavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReleaseFilesTest {
    /**
     * With a single entry, stage and deleteOlder can learn the mod's id and version only from that
     * JSON.
     */
    static byte[] jar(String id, String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(("{\"id\":\"" + id + "\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static String sha(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    @Test
    void stagesOnlyAMatchingRelease(@TempDir Path mods) throws Exception {
        Path installed = Files.write(mods.resolve("donuthax-1.0.0.jar"), jar("donuthax", "1.0.0"));
        byte[] newer = jar("donuthax", "1.1.0");
        // Staging writes beside the installed jar as donuthax-<version>.jar, and the stored bytes
        // hash to the expected value.
        assertEquals(mods.resolve("donuthax-1.1.0.jar"), ReleaseFiles.stage(installed, "1.1.0", newer, sha(newer)));
        assertEquals(sha(newer), ReleaseFiles.hash(mods.resolve("donuthax-1.1.0.jar")));
        // Staging the same release again is accepted; other bytes under that name are not.
        ReleaseFiles.stage(installed, "1.1.0", newer, sha(newer));
        byte[] other = jar("donuthax", "1.2.0");
        Files.write(mods.resolve("donuthax-1.2.0.jar"), jar("other", "1.2.0"));
        // An existing donuthax-1.2.0.jar with other contents blocks staging 1.2.0.
        assertThrows(Exception.class, () -> ReleaseFiles.stage(installed, "1.2.0", other, sha(other)));

        // A hash that doesn't match the bytes fails with SecurityException, even for a version
        // staged before.
        assertThrows(SecurityException.class, () -> ReleaseFiles.stage(installed, "1.1.0", newer, sha(other)));
        byte[] wrongId = jar("other", "1.3.0");
        assertThrows(SecurityException.class, () -> ReleaseFiles.stage(installed, "1.3.0", wrongId, sha(wrongId)));
        // Bytes that declare 1.2.0 are refused when offered as 1.4.0.
        assertThrows(SecurityException.class, () -> ReleaseFiles.stage(installed, "1.4.0", other, sha(other)));
        // Staging the running version 1.0.0 would reuse the installed jar's name, and it fails.
        assertThrows(Exception.class, () -> ReleaseFiles.stage(installed, "1.0.0", jar("donuthax", "1.0.0"), sha(jar("donuthax", "1.0.0"))));
        try (var files = Files.list(mods)) {
            // No call, whether it succeeded or failed, leaves a .pending file behind.
            assertTrue(files.noneMatch(file -> file.getFileName().toString().endsWith(".pending")));
        }
    }

    @Test
    void deletesOnlyListedOlderReleases(@TempDir Path mods) throws Exception {
        byte[] running = jar("donuthax", "1.2.0");
        Path installed = Files.write(mods.resolve("donuthax-1.2.0.jar"), running);
        byte[] old = jar("donuthax", "1.1.0");
        Path listed = Files.write(mods.resolve("donuthax-1.1.0.jar"), old);
        Path renamed = Files.write(mods.resolve("my-copy.jar"), jar("donuthax", "1.0.0"));
        Path unlisted = Files.write(mods.resolve("donuthax-0.9.0.jar"), jar("donuthax", "0.9.0"));
        Path tampered = Files.write(mods.resolve("donuthax-1.0.1.jar"), jar("donuthax", "1.0.1"));

        // The 1.1.0 entry matches old's bytes and the 1.0.0 entry matches my-copy.jar's content.
        // The 1.0.1 entry lists a hash its file does not have, and 0.9.0 is not listed at all.
        Map<String, String> older = Map.of("1.1.0", sha(old), "1.0.0", sha(jar("donuthax", "1.0.0")), "1.0.1", "00".repeat(32));
        ReleaseFiles.Cleanup cleanup = ReleaseFiles.deleteOlder(installed, sha(running), older);
        // Only the listed and renamed files go, showing that a file is deleted when its content
        // matches an entry, whatever its name.
        assertEquals(List.of(listed, renamed).stream().sorted().toList(), cleanup.deleted().stream().sorted().toList());
        assertFalse(Files.exists(listed));
        assertTrue(Files.exists(unlisted) && Files.exists(tampered) && Files.exists(installed));
        // A running hash that isn't the installed file's own makes deleteOlder refuse with
        // SecurityException.
        assertThrows(SecurityException.class, () -> ReleaseFiles.deleteOlder(installed, sha(old), older));
    }
}
