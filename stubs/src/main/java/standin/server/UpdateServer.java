// Stand-in for the DonutHax update server (https://updates.example): it lists the release jars of a
// folder in a releases.json signed with standin/release.key (whose public half is the mod's
// release.pub) and serves those jars, over TLS with a self-signed certificate for updates.example.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    public static final String PASSWORD = "changeit";
    private static final Pattern JAR = Pattern.compile("donuthax-([0-9]+(?:\\.[0-9]+)*)\\.jar");

    /**
     * Serves the jars in releases on 127.0.0.1:443. state receives server.p12 (made once with
     * keytool, then reused), trust.p12 (its certificate, for the client's trust store) and hosts
     * (for the client's jdk.net.hosts.file). latest overrides the listed latest version,
     * wrongDigest names a version listed with a wrong digest, badSignature spoils the signature.
     */
    public static HttpsServer start(Path state, Path releases, String latest, String wrongDigest, boolean badSignature) throws Exception {
        Files.createDirectories(state);
        Path keys = state.resolve("server.p12");
        if (!Files.exists(keys)) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "updates", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example", "-storetype", "PKCS12",
                "-keystore", keys.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance(keys.toFile(), PASSWORD.toCharArray());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("updates.example", store.getCertificate("updates"));
        try (var out = Files.newOutputStream(state.resolve("trust.p12"))) { trust.store(out, PASSWORD.toCharArray()); }
        Files.writeString(state.resolve("hosts"), "127.0.0.1 updates.example localhost\n");

        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(store, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));

        byte[] secret;
        try (InputStream in = UpdateServer.class.getResourceAsStream("/standin/release.key")) { secret = Base64.getDecoder().decode(in.readAllBytes()); }
        var signingKey = KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(secret));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                Map<String, Path> jars = jars(releases);
                if (!exchange.getRequestMethod().equals("GET")) send(exchange, 405, "{\"error\":\"method_not_allowed\"}".getBytes(StandardCharsets.UTF_8));
                else if (path.equals("/releases.json")) {
                    JsonObject digests = new JsonObject();
                    for (var entry : jars.entrySet()) {
                        // For the version named by wrongDigest, the listed digest is sixty-four
                        // zeros instead of the digest computed from the jar. It has the shape of a
                        // hex SHA-256, but a real release feed would list the computed digest of
                        // every jar.
                        digests.addProperty(entry.getKey(), entry.getKey().equals(wrongDigest) ? "0".repeat(64)
                            : HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(entry.getValue()))));
                    }
                    JsonObject payload = new JsonObject();
                    payload.addProperty("latest", latest != null ? latest : jars.keySet().stream().max(UpdateServer::compare).orElse(null));
                    payload.add("sha256", digests);
                    byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
                    Signature signer = Signature.getInstance("Ed25519");
                    signer.initSign(signingKey);
                    signer.update(bytes);
                    byte[] signature = signer.sign();
                    // When badSignature is set, the lowest bit of the first signature byte is
                    // flipped after signing. The envelope still carries a 64-byte Ed25519
                    // signature over the unchanged payload, but it no longer verifies against
                    // release.pub, whereas a real release feed sends the signature as made.
                    if (badSignature) signature[0] ^= 1;
                    JsonObject envelope = new JsonObject();
                    envelope.addProperty("payload", Base64.getEncoder().encodeToString(bytes));
                    envelope.addProperty("signature", Base64.getEncoder().encodeToString(signature));
                    send(exchange, 200, envelope.toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/download/") && jars.containsValue(releases.resolve(path.substring(10)))) {
                    send(exchange, 200, Files.readAllBytes(releases.resolve(path.substring(10))));
                } else send(exchange, 404, "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8));
            } catch (Exception failure) {
                send(exchange, 500, "{\"error\":\"internal\"}".getBytes(StandardCharsets.UTF_8));
            }
            System.err.println("[update server] " + exchange.getRequestMethod() + " " + path + " -> " + exchange.getResponseCode());
        });
        server.start();
        return server;
    }

    private static Map<String, Path> jars(Path releases) throws IOException {
        Map<String, Path> jars = new TreeMap<>();
        try (var files = Files.list(releases)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Matcher name = JAR.matcher(file.getFileName().toString());
                if (name.matches() && Files.isRegularFile(file)) jars.put(name.group(1), file);
            }
        }
        return jars;
    }

    private static int compare(String a, String b) {
        return Arrays.compare(Arrays.stream(a.split("\\.")).mapToInt(Integer::parseInt).toArray(), Arrays.stream(b.split("\\.")).mapToInt(Integer::parseInt).toArray());
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (var out = exchange.getResponseBody()) { out.write(bytes); }
    }

    /** UpdateServer state-dir releases-dir [--latest version] [--wrong-digest version] [--bad-signature] */
    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        int latest = options.indexOf("--latest"), wrong = options.indexOf("--wrong-digest");
        start(Path.of(args[0]), Path.of(args[1]), latest < 0 ? null : args[latest + 1], wrong < 0 ? null : args[wrong + 1], options.contains("--bad-signature"));
        System.err.println("[update server] serving " + args[1] + " at https://updates.example (state in " + args[0] + ")");
    }
}
