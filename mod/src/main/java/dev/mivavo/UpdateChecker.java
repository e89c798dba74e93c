/*
 * Checks, in the background, the running jar against a published release catalog, deletes verified
 * older releases, and stages a newer one for the next start. The constructor registers a
 * client-start hook, then runs one async task that fetches and verifies the catalog and hashes the
 * installed jar. The task waits for client start before doing any disk work. It condenses every
 * outcome into a Notice, which is shown on the client thread as a verification notice, an update
 * notice, or both.
 */
package dev.mivavo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.mivavo.extension.ReleaseCatalog;
import dev.mivavo.screens.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.SemanticVersion;

public final class UpdateChecker {
    /**
     * A null title suppresses the verification notice, and a null newer suppresses the update
     * notice; all three null means nothing is shown.
     */
    private record Notice(String title, String message, String newer) {}

    public UpdateChecker() {
        FabricLoader loader = FabricLoader.getInstance();
        // In a development environment no hook is registered and no task starts.
        if (loader.isDevelopmentEnvironment()) return;
        ModContainer mod = loader.getModContainer("donuthax").orElseThrow();
        String current = mod.getMetadata().getVersion().getFriendlyString();

        CompletableFuture<Void> started = new CompletableFuture<>();
        // Completing this future releases the background task's started.join(), so file changes
        // wait for client start.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> started.complete(null));

        // With no executor given, supplyAsync runs the task on the common ForkJoinPool.
        CompletableFuture<Notice> result = CompletableFuture.supplyAsync(() -> {
            try {
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
                HttpRequest request = HttpRequest.newBuilder(URI.create("https://updates.example/releases.json"))
                    .timeout(Duration.ofSeconds(12)).GET().build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // A non-200 status falls to the outer catch, which reports verification as
                // unavailable and offers no update.
                if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode());

                JsonObject releases = ReleaseCatalog.verifiedPayload(JsonParser.parseString(response.body()).getAsJsonObject());
                String latest = releases.get("latest").getAsString();
                // newer is set only when latest is strictly greater: current 1.2.0 with latest
                // 1.3.0 gives 1.3.0, while latest 1.2.0 gives null. An unparsable version throws
                // into the outer catch.
                String newer = SemanticVersion.parse(latest).compareTo(SemanticVersion.parse(current)) > 0 ? latest : null;
                JsonObject digests = releases.getAsJsonObject("sha256");
                // Without a digest for the running version the jar cannot be checked, but a newer
                // version is still announced.
                if (!digests.has(current)) return new Notice("Unrecognized version", "Check your JAR at updates.example", newer);

                List<Path> paths = mod.getOrigin().getPaths();
                // The mod must come from exactly one regular file, not a directory or several
                // paths.
                if (paths.size() != 1 || !Files.isRegularFile(paths.getFirst())) return new Notice("Verification unavailable", "Check your JAR at updates.example", newer);
                Path installed = paths.getFirst().toAbsolutePath().normalize();
                String oldHash = digests.get(current).getAsString();
                // A mismatch returns before cleanup and download, so an unverified jar never
                // triggers file changes.
                if (!ReleaseFiles.hash(installed).equals(oldHash)) return new Notice("JAR checksum mismatch", "Replace this file from updates.example", newer);
                // Both sides are absolute and normalized before comparison. Only a non-link jar
                // sitting directly in the game folder's mods directory qualifies.
                boolean supportedLocation = installed.getParent().equals(loader.getGameDir().toAbsolutePath().normalize().resolve("mods")) && !Files.isSymbolicLink(installed);

                // Touch no files on disk until the client has finished starting.
                started.join();
                if (supportedLocation) {
                    // Only versions strictly below the current one are passed on, so neither the
                    // running release nor a newer one can be selected for deletion.
                    Map<String, String> older = new HashMap<>();
                    for (var entry : digests.entrySet()) {
                        if (SemanticVersion.parse(entry.getKey()).compareTo(SemanticVersion.parse(current)) < 0) {
                            older.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                    try {
                        // Cleanup failures are logged and do not stop the update step.
                        ReleaseFiles.Cleanup cleanup = ReleaseFiles.deleteOlder(installed, oldHash, older);
                        cleanup.deleted().forEach(path -> DonutHax.LOGGER.info("Deleted old DonutHax release {}", path.getFileName()));
                        cleanup.blocked().forEach(path -> DonutHax.LOGGER.warn("Old DonutHax release is still in use; will retry next startup: {}", path.getFileName()));
                    } catch (Exception failure) {
                        DonutHax.LOGGER.warn("Could not clean up old DonutHax releases", failure);
                    }
                }
                if (newer == null) return new Notice(null, null, null);

                try {
                    // The version is rechecked because it is placed into a URL and, through stage,
                    // into a filename. Both failures land in the inner catch and still announce
                    // the update.
                    if (!newer.matches("[0-9]+\\.[0-9]+\\.[0-9]+") || !supportedLocation) throw new IOException("Unsupported update location or version");
                    HttpRequest download = HttpRequest.newBuilder(URI.create("https://updates.example/download/donuthax-" + newer + ".jar"))
                        .timeout(Duration.ofSeconds(60)).GET().build();
                    HttpResponse<InputStream> release = client.send(download, HttpResponse.BodyHandlers.ofInputStream());
                    try (InputStream stream = release.body()) {
                        if (release.statusCode() != 200) throw new IOException("Download HTTP " + release.statusCode());
                        int limit = 16 * 1024 * 1024;
                        // Reading one byte past the limit reveals an oversized body: 16,777,217
                        // bytes returned means the cap was exceeded.
                        byte[] bytes = stream.readNBytes(limit + 1);
                        // If the catalog has no digest for newer, getAsString on null throws and
                        // the inner catch reports the update as available.
                        String expected = digests.get(newer).getAsString();
                        if (bytes.length > limit || !HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)).equals(expected)) {
                            throw new SecurityException("Customer release checksum mismatch");
                        }
                        // stage hashes the bytes again, checks their metadata, and throws on any
                        // failure.
                        ReleaseFiles.stage(installed, newer, bytes, expected);
                    }
                    DonutHax.LOGGER.info("Verified DonutHax {} in the mods folder for the next startup", newer);
                    // newer is null here because the restart message replaces the separate update
                    // notice.
                    return new Notice("Update ready", "Restart Minecraft for v" + newer, null);
                } catch (Exception failure) {
                    DonutHax.LOGGER.warn("Could not stage DonutHax {}", newer, failure);
                    // No verification notice is shown here, only the update offer.
                    return new Notice(null, null, newer);
                }
            } catch (Exception error) {
                DonutHax.LOGGER.warn("Release check failed", error);
                return new Notice("Verification unavailable", "Check your JAR at updates.example", null);
            }
        });

        // Delivery hops to the client thread, then waits for the next gameplay frame. Both notices
        // can appear together, for example Unrecognized version alongside Get v1.3.0.
        result.thenAccept(notice -> DonutHax.mc.execute(() -> DonutHax.notificationManager.onNextGameplayFrame(() -> {
            if (notice.title() != null) {
                DonutHax.notificationManager.notify("verification", notice.title(), notice.message(), Theme.EDITING);
            }
            if (notice.newer() != null) {
                DonutHax.notificationManager.notify("update", "Update available", "Get v" + notice.newer() + " at updates.example", Theme.EDITING);
            }
        })));
    }
}
