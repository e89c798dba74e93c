/*
 * Validates a signed release catalog and turns one feature entry into a Target for PaidExtension.
 * verifiedPayload checks an Ed25519 signature over the Base64-decoded payload with a bundled
 * public key, and only then parses the payload as JSON. target adds expiry, api, minecraft-string
 * and size checks. It also keeps a per-directory sequence floor on disk, so a catalog older than
 * one already accepted is refused. The method is synchronized within the JVM and also holds a file
 * lock across processes.
 */
package dev.mivavo.extension;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class ReleaseCatalog {
    public record Target(String digest, int size) {}

    public static JsonObject verifiedPayload(JsonObject envelope) throws Exception {
        Base64.Decoder decoder = Base64.getDecoder();
        // The signature covers these exact decoded bytes, so parsing waits until verification
        // passes.
        byte[] payload = decoder.decode(envelope.get("payload").getAsString());
        try (InputStream input = ReleaseCatalog.class.getResourceAsStream("/assets/donuthax/release.pub")) {
            PublicKey key = KeyFactory.getInstance("Ed25519")
                .generatePublic(new X509EncodedKeySpec(decoder.decode(input.readAllBytes())));
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(key); verifier.update(payload);
            if (!verifier.verify(decoder.decode(envelope.get("signature").getAsString()))) throw new SignatureException("Invalid release signature");
        }
        // Runs only after verify returns true. A payload that is not a JSON object throws here.
        return JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static synchronized Target target(JsonObject envelope, String feature, Path directory) throws Exception {
        JsonObject meta = verifiedPayload(envelope); long sequence = meta.get("sequence").getAsLong();
        // expires is in epoch milliseconds, and a catalog expiring at exactly the current
        // millisecond is already rejected.
        if (meta.get("expires").getAsLong() <= System.currentTimeMillis() || sequence < 1
            || meta.get("api").getAsInt() != 1 || !"1.21.11".equals(meta.get("minecraft").getAsString()))
            throw new SecurityException("Expired or incompatible release catalog");
        // A feature absent from features yields null, so the next line throws a
        // NullPointerException.
        JsonObject target = meta.getAsJsonObject("features").getAsJsonObject(feature);
        String digest = target.get("sha256").getAsString(); int size = target.get("size").getAsInt();
        // Exactly 64 lowercase hex characters match the digest format PaidExtension.open produces;
        // size must be 1 to 10,000,000 bytes.
        if (!digest.matches("[a-f0-9]{64}") || size < 1 || size > 10_000_000) throw new SecurityException("Invalid target");

        // Persist the highest seen sequence so an older catalog is rejected later
        Files.createDirectories(directory); Path floor = directory.resolve("catalog-api1.sequence");
        // The separate lock file serializes read-compare-write across processes, while
        // synchronized only covers threads in this JVM.
        try (FileChannel channel = FileChannel.open(directory.resolve("catalog-api1.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock lock = channel.lock()) {
            // A missing floor file counts as 0, so any sequence of at least 1 passes the first
            // time.
            long previous = Files.exists(floor) ? Long.parseLong(Files.readString(floor)) : 0L;
            // An equal sequence is accepted. With a floor of 7, sequence 6 is rejected, 7 passes
            // without a write, and 8 is written.
            if (sequence < previous) throw new SecurityException("Catalog rollback");
            if (sequence > previous) {
                Path tmp = Files.createTempFile(directory, "sequence", ".tmp");
                try {
                    Files.writeString(tmp, Long.toString(sequence));
                    // The atomic move replaces the floor in one step, so it never holds partial
                    // text.
                    Files.move(tmp, floor, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    // After a successful move tmp is gone, so this only cleans up after a failed
                    // write or move.
                    Files.deleteIfExists(tmp);
                }
            }
        }
        return new Target(digest, size);
    }
}
