/*
 * Checks downloaded release jars, stages them beside the running jar, and deletes older releases
 * that can be proven to match. Both stage and deleteOlder read a jar's id and version through
 * metadata and compare SHA-256 digests through hash before any file is written or removed. Staging
 * writes a temporary copy first and then moves it to its final name. Cleanup hashes the running
 * jar before it touches any sibling file.
 */
package dev.mivavo;

import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ReleaseFiles {
    /**
     * deleted lists files that were removed; blocked lists files that matched but whose delete
     * threw an IOException.
     */
    record Cleanup(List<Path> deleted, List<Path> blocked) {}
    private record Metadata(String id, String version) {}

    /**
     * Streams the file through the digest into a null sink, so the jar is never held in memory;
     * the result is 64 lowercase hex characters, the same form that stage's pattern requires.
     */
    static String hash(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (DigestInputStream stream = new DigestInputStream(Files.newInputStream(file), digest)) {
            stream.transferTo(OutputStream.nullOutputStream());
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    private static Metadata metadata(byte[] bytes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Only an entry named exactly fabric.mod.json at the archive root counts; the
                // first such entry wins. If id or version is absent, get returns null and
                // getAsString throws a NullPointerException.
                if (entry.getName().equals("fabric.mod.json")) {
                    var json = JsonParser.parseReader(new InputStreamReader(zip, StandardCharsets.UTF_8)).getAsJsonObject();
                    return new Metadata(json.get("id").getAsString(), json.get("version").getAsString());
                }
            }
        }
        throw new IOException("Release has no Fabric metadata");
    }

    /**
     * NOFOLLOW_LINKS makes a symbolic link count as not regular, even when it points at a file.
     */
    private static boolean regular(Path path) {
        return Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS);
    }

    static Path stage(Path installed, String version, byte[] bytes, String expected) throws Exception {
        // For example, 1.4.0 passes while 1.4 or v1.4.0 fail; the checksum must be lowercase
        // because the digests compared against it are formatted in lowercase.
        if (!version.matches("[0-9]+\\.[0-9]+\\.[0-9]+") || !expected.matches("[a-f0-9]{64}")) throw new IOException("Invalid release version or checksum");
        String actual = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        // The digest is checked before the zip is parsed, so the metadata reader only ever sees
        // bytes that match the expected checksum.
        if (!actual.equals(expected)) throw new SecurityException("Release checksum mismatch");
        Metadata info = metadata(bytes);
        if (!info.id().equals("donuthax") || !info.version().equals(version)) throw new SecurityException("Release metadata does not match the requested version");
        if (!regular(installed)) throw new IOException("Running jar is not a regular file");

        // The name is built from a fixed prefix and the version, so version 1.4.0 gives a sibling
        // ending in -1.4.0.jar in the running jar's folder.
        Path target = installed.resolveSibling("donuthax-" + version + ".jar");
        if (target.equals(installed)) throw new IOException("Cannot replace the running jar");
        // Creating the temp file in the same folder keeps the move on one filesystem; the .pending
        // suffix keeps it out of deleteOlder's *.jar scan.
        Path pending = Files.createTempFile(installed.getParent(), ".donuthax-update-", ".pending");
        try {
            Files.write(pending, bytes);
            try {
                // Without REPLACE_EXISTING the move fails if the target exists, so an existing
                // file is never overwritten.
                Files.move(pending, target);
            } catch (FileAlreadyExistsException occupied) {
                // An existing target is accepted only if it is a regular file with the expected
                // digest, for example the same release staged earlier.
                if (!regular(target) || !hash(target).equals(expected)) throw new IOException("Update filename is already in use", occupied);
            }
        } finally {
            // After a successful move nothing is left at pending; on every other path this removes
            // the temporary copy.
            Files.deleteIfExists(pending);
        }
        return target;
    }

    static Cleanup deleteOlder(Path installed, String runningDigest, Map<String, String> olderReleases) throws Exception {
        // The running jar must match its published digest before any sibling is deleted.
        if (!regular(installed) || !hash(installed).equals(runningDigest)) throw new SecurityException("Running jar could not be verified; old releases were not deleted");
        List<Path> deleted = new ArrayList<>();
        List<Path> blocked = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(installed.getParent(), "*.jar")) {
            for (Path file : files) {
                // Non-regular entries, including symbolic links, are skipped, and so is the
                // running jar.
                if (file.equals(installed) || !regular(file)) continue;
                try {
                    // The 16 MiB cap (16,777,216 bytes) bounds the readAllBytes call below.
                    if (Files.size(file) > 16 * 1024 * 1024) continue;
                    Metadata info = metadata(Files.readAllBytes(file));
                    String expected = olderReleases.get(info.version());
                    // A file is deleted only if its id matches and its digest equals the one
                    // listed for its own version. Versions missing from the map are left alone.
                    if (!info.id().equals("donuthax") || expected == null || !hash(file).equals(expected)) continue;
                    try {
                        Files.delete(file);
                        deleted.add(file);
                    } catch (IOException locked) {
                        blocked.add(file);
                    }
                } catch (IOException | RuntimeException ignored) {}
            }
        }
        return new Cleanup(List.copyOf(deleted), List.copyOf(blocked));
    }
}
