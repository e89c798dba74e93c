package dev.mivavo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.mivavo.extension.ReleaseCatalog;
import dev.mivavo.screens.Theme;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.SemanticVersion;
import net.minecraft.class_310;

/**
 * Once per launch, checks the installed JAR against a signed release list and shows the outcome as
 * notifications.
 */
public final class UpdateChecker {
    /**
     * newer is null unless the catalog's latest version is strictly higher than the installed one.
     */
    private record Notice(String title, String message, boolean verified, String newer) {}

    public UpdateChecker() {
        var loader = FabricLoader.getInstance();
        // A development build has no release digest to compare, so no check runs and no notice
        // appears.
        if (loader.isDevelopmentEnvironment()) return;

        ModContainer mod = loader.getModContainer("donuthax").orElseThrow();
        String current = mod.getMetadata().getVersion().getFriendlyString();
        // Network and hashing run off the client thread; the tick handler only reads the finished
        // result.
        CompletableFuture<Notice> result = CompletableFuture.supplyAsync(() -> {
            try {
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
                HttpRequest request = HttpRequest.newBuilder(URI.create("https://updates.example/releases.json"))
                    .timeout(Duration.ofSeconds(12)).GET().build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // Any status other than 200 becomes an exception and ends in the generic
                // "Verification unavailable" notice.
                if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode());

                // The catalog is read only after its signature checks out. A bad signature throws
                // and is treated like a network failure.
                JsonObject releases = ReleaseCatalog.verifiedPayload(JsonParser.parseString(response.body()).getAsJsonObject());
                String latest = releases.get("latest").getAsString();
                String newer = SemanticVersion.parse(latest).compareTo(SemanticVersion.parse(current)) > 0 ? latest : null;
                JsonObject digests = releases.getAsJsonObject("sha256");
                // A version missing from the digest table still gets an update notice when newer
                // is set.
                if (!digests.has(current)) return new Notice("Unrecognized version", "Check your JAR at updates.example", false, newer);

                List<Path> paths = mod.getOrigin().getPaths();
                // Hashing needs exactly one regular file; a directory origin or several paths
                // cannot be compared.
                if (paths.size() != 1 || !Files.isRegularFile(paths.getFirst()))
                    return new Notice("Verification unavailable", "Check your JAR at updates.example", false, newer);

                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                try (DigestInputStream stream = new DigestInputStream(Files.newInputStream(paths.getFirst()), digest)) {
                    stream.transferTo(OutputStream.nullOutputStream());
                }
                boolean match = HexFormat.of().formatHex(digest.digest())
                    .equals(digests.get(current).getAsString());
                return match
                    ? new Notice("Verified release", "DonutHax v" + current, true, newer)
                    : new Notice("JAR checksum mismatch", "Replace this file from updates.example", false, newer);
            } catch (Exception error) {
                DonutHax.LOGGER.warn("Release check failed", error);
                // newer is dropped here, so a failed check never shows an update notice.
                return new Notice("Verification unavailable", "Check your JAR at updates.example", false, null);
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(new ClientTickEvents.EndTick() {
            private boolean shown;
            @Override
            public void onEndTick(class_310 mc) {
                // Waits until mc passes these checks and the future is done. shown makes sure the
                // notices appear only once.
                if (shown || mc.field_1724 == null || mc.field_1755 != null || mc.field_1690.field_1842 || !result.isDone()) return;
                shown = true;
                // join does not block here because isDone was checked above.
                Notice notice = result.join();
                DonutHax.notificationManager.notify("verification", notice.title(), notice.message(),
                    notice.verified() ? Theme.ENABLED : Theme.EDITING);
                if (notice.newer() != null) {
                    DonutHax.notificationManager.notify("update", "Update available", "Get v" + notice.newer() + " at updates.example",
                        Theme.EDITING);
                }
            }
        });
    }
}
