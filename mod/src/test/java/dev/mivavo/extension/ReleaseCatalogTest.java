/*
 * Tests ReleaseCatalog's checks on signed catalogs and PaidExtension's digest check. envelope()
 * signs a JSON payload with an Ed25519 key from a test resource and returns the payload and
 * signature base64-encoded. catalog() fills in the sequence, the expiry and one bundle.modules
 * entry. target() must return that entry's digest and size, store the accepted sequence in the
 * given folder, and refuse lower sequences, expired catalogs and forged payloads.
 */
package dev.mivavo.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReleaseCatalogTest {
    /**
     * 64 hex characters, the length of a SHA-256 digest; it is a fixed pattern, not the hash of
     * any bytes used here.
     */
    static final String DIGEST = "ab".repeat(32);

    /** Signs a payload with the update server stand-in's key, whose public half ships as release.pub. */
    static JsonObject envelope(String payload) throws Exception {
        // The resource holds base64 text of a PKCS#8 key; trim drops a trailing newline before
        // decoding.
        byte[] der = Base64.getDecoder().decode(new String(ReleaseCatalogTest.class
                .getResourceAsStream("/standin/release.key").readAllBytes(), StandardCharsets.US_ASCII).trim());
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(der)));
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        signer.update(bytes);
        JsonObject envelope = new JsonObject();
        // The encoded bytes are exactly the ones signed, so a verifier that decodes payload checks
        // those same bytes.
        envelope.addProperty("payload", Base64.getEncoder().encodeToString(bytes));
        envelope.addProperty("signature", Base64.getEncoder().encodeToString(signer.sign()));
        return envelope;
    }

    static JsonObject catalog(long sequence, long expires) throws Exception {
        return envelope("{\"sequence\":" + sequence + ",\"expires\":" + expires + ",\"api\":1,\"minecraft\":\"1.21.11\","
                + "\"features\":{\"bundle.modules\":{\"sha256\":\"" + DIGEST + "\",\"size\":42}}}");
    }

    @Test
    void refusesRollbackExpiryAndForgery(@TempDir Path dir) throws Exception {
        long later = System.currentTimeMillis() + 60_000;
        assertEquals(new ReleaseCatalog.Target(DIGEST, 42), ReleaseCatalog.target(catalog(5, later), "bundle.modules", dir));
        assertEquals("5", Files.readString(dir.resolve("catalog-api1.sequence")));
        // The same sequence passes again; an older one is a rollback.
        ReleaseCatalog.target(catalog(5, later), "bundle.modules", dir);
        assertEquals("Catalog rollback", assertThrows(SecurityException.class,
                () -> ReleaseCatalog.target(catalog(4, later), "bundle.modules", dir)).getMessage());
        // Sequence 6 is newer but expired 1 ms ago, so it is refused and leaves the stored 5 in
        // place, as the last assertion confirms.
        assertThrows(SecurityException.class, () -> ReleaseCatalog.target(catalog(6, System.currentTimeMillis() - 1), "bundle.modules", dir));

        JsonObject forged = catalog(7, later);
        // Swaps in a new payload but keeps catalog 7's signature; the properly signed copy below
        // verifies, so the failure comes only from the mismatch.
        forged.addProperty("payload", Base64.getEncoder().encodeToString("{\"sequence\":9}".getBytes(StandardCharsets.UTF_8)));
        assertThrows(SignatureException.class, () -> ReleaseCatalog.verifiedPayload(forged));
        assertEquals(9, ReleaseCatalog.verifiedPayload(envelope("{\"sequence\":9}")).get("sequence").getAsInt());
        assertEquals("5", Files.readString(dir.resolve("catalog-api1.sequence")));
    }

    @Test
    void paidExtensionRefusesADigestMismatch() {
        // Both calls must throw: the 42 bytes do not hash to DIGEST, and the second call also
        // claims 41 bytes.
        byte[] jar = new byte[42];
        assertThrows(SecurityException.class, () -> PaidExtension.open(jar, new ReleaseCatalog.Target(DIGEST, 42), BundleModules.class));
        assertThrows(SecurityException.class, () -> PaidExtension.open(jar, new ReleaseCatalog.Target(DIGEST, 41), BundleModules.class));
    }

}
