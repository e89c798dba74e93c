// Stand-in for the DonutHax licence server (auth.example), reached through DONUTHAX_LICENSE_URL in
// development runs: it knows no valid licence, so it refuses every key and never issues a token.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LicenseServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Map<String, String> nonces = new ConcurrentHashMap<>(); // nonce -> the route it was issued for
        SecureRandom random = new SecureRandom();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            String reply;
            if (path.startsWith("/v2/") && !exchange.getRequestMethod().equals("POST")) {
                status = 405;
                reply = "{\"error\":\"method_not_allowed\"}";
            } else if (path.equals("/v2/challenge")) {
                byte[] nonce = new byte[32];
                random.nextBytes(nonce);
                String text = Base64.getUrlEncoder().withoutPadding().encodeToString(nonce);
                nonces.put(text, JsonParser.parseString(body).getAsJsonObject().get("route").getAsString());
                reply = "{\"nonce\":\"" + text + "\"}";
            } else if (path.matches("/v2/(activate|check|feature|market-quote)") && !proven(path, body, nonces)) {
                status = 401;
                reply = "{\"error\":\"invalid_proof\"}";
            } else if (path.equals("/v2/activate")) {
                // An activation whose proof checks out still gets 403 invalid_key, because this
                // stub keeps no licence list and has nothing to match a key against, unlike a
                // licence server that has issued keys.
                status = 403;
                reply = "{\"error\":\"invalid_key\"}";
            } else if (path.equals("/v2/check")) {
                reply = "{\"ok\":false}";
            } else if (path.matches("/v2/(catalog|feature|market-quote)")) {
                // No token is ever valid here, so catalog (which needs no proof) and feature or
                // market-quote (after a valid proof) always end in 403 invalid_token.
                status = 403;
                reply = "{\"error\":\"invalid_token\"}";
            } else {
                status = 404;
                reply = "{\"error\":\"not_found\"}";
            }
            System.err.println("[license server] " + exchange.getRequestMethod() + " " + path + " -> " + status + " " + reply);
            send(exchange, status, reply);
        });
        server.start();
        return server;
    }

    // The device proof: an Ed25519 signature by the device key over the version line, route, a
    // nonce this server issued for that route (used once) and the request body.
    private static boolean proven(String route, String body, Map<String, String> nonces) {
        try {
            JsonObject proof = JsonParser.parseString(body).getAsJsonObject();
            String nonce = proof.get("nonce").getAsString();
            if (!route.equals(nonces.remove(nonce))) return false;
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(proof.get("device").getAsString()))));
            verifier.update(String.join("\n", "DonutHax device proof v1", route, nonce, proof.get("message").getAsString()).getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(proof.get("signature").getAsString()));
        } catch (Exception invalid) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (var out = exchange.getResponseBody()) { out.write(bytes); }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.err.println("[license server] listening on http://127.0.0.1:" + args[0]);
    }
}
