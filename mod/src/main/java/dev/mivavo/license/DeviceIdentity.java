/*
 * Loads or creates one Ed25519 key pair per device directory and signs request proofs with it.
 * open holds this class's monitor and an OS lock on a separate lock file, so only one caller
 * creates the key file. On Windows the private key is wrapped through Dpapi; elsewhere it is
 * stored as plain Base64 in a file readable only by its owner. The file holds the public key on
 * its first line and the private key on its second. proof then signs a newline-joined payload with
 * a fixed prefix.
 */
package dev.mivavo.license;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class DeviceIdentity {
    private final KeyPair pair;

    private DeviceIdentity(KeyPair pair) { this.pair = pair; }

    /**
     * synchronized is needed alongside the FileLock because file locks are held per JVM: a second
     * thread in the same JVM locking the same file would get OverlappingFileLockException rather
     * than wait.
     */
    static synchronized DeviceIdentity open(Path directory) throws Exception {
        Files.createDirectories(directory);
        Path file = directory.resolve("device.key");
        boolean windows = System.getProperty("os.name","").startsWith("Windows");
        try (FileChannel channel = FileChannel.open(directory.resolve("device.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock ignored = channel.lock()) {
            if (!Files.exists(file)) {
                KeyPair generated = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
                String privatePart = windows ? Dpapi.protect(generated.getPrivate().getEncoded()) : Base64.getEncoder().encodeToString(generated.getPrivate().getEncoded());
                // A null from Dpapi means protection failed, so creation stops before any key
                // material is written.
                if (privatePart == null) throw new KeyStoreException("Device key protection unavailable");
                // The temp file is created in the target directory so ATOMIC_MOVE stays on one
                // filesystem and readers never see a half-written key file; after a successful
                // move the finally block finds nothing to delete.
                Path tmp = Files.createTempFile(directory, "device-", ".tmp");
                try {
                    // Permissions are narrowed before the private key is written, so the contents
                    // are never readable by others.
                    if (!windows) Files.setPosixFilePermissions(tmp, PosixFilePermissions.fromString("rw-------"));
                    // Line 1: public key, line 2: private key (DPAPI-protected on Windows)
                    Files.writeString(tmp, Base64.getEncoder().encodeToString(generated.getPublic().getEncoded()) + "\n" + privatePart);
                    Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE);
                } finally { Files.deleteIfExists(tmp); }
            }
            // An existing file is used as found; one with fewer than two lines makes get(1) throw.
            List<String> lines = Files.readAllLines(file);
            byte[] secret = windows ? Dpapi.unprotect(lines.get(1)) : Base64.getDecoder().decode(lines.get(1));
            if (secret == null) throw new KeyStoreException("Device key unavailable");
            // The decoded private key bytes are zeroed once the KeyFactory has consumed them, even
            // if parsing throws.
            try {
                KeyFactory factory = KeyFactory.getInstance("Ed25519");
                return new DeviceIdentity(new KeyPair(factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(lines.get(0)))), factory.generatePrivate(new PKCS8EncodedKeySpec(secret))));
            } finally { Arrays.fill(secret, (byte)0); }
        }
    }

    /**
     * The signed bytes for route "/a", nonce "n1" and message "m" are "DonutHax device proof
     * v1\n/a\nn1\nm". The route is not in the returned map, so the verifier must supply it itself.
     * Map.of throws if nonce or message is null.
     */
    Map<String,String> proof(String route, String nonce, String message) throws Exception {
        Signature signature = Signature.getInstance("Ed25519");
        signature.initSign(pair.getPrivate());
        signature.update(String.join("\n", "DonutHax device proof v1", route, nonce, message).getBytes(StandardCharsets.UTF_8));
        return Map.of("device", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()), "nonce", nonce, "message", message, "signature", Base64.getEncoder().encodeToString(signature.sign()));
    }
}
