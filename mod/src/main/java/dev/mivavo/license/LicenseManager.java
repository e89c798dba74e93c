package dev.mivavo.license;

/**
 * Gates paid modules behind a verified license, while keeping a small free tier
 * (see {@link #FREE_MODULES}), and downloads the paid extensions for licensed clients.
 *
 * <p>A build is enforced unless {@code /assets/donuthax/build.json} sets
 * {@code licensed} to {@code "false"}; a missing or unreadable build.json counts
 * as enforced. Development runs without {@code DONUTHAX_LICENSE_URL} are ungated.
 *
 * <p>Activation is online-first: a key is exchanged, through a device-signed
 * request, for an Ed25519-signed token bound to this machine's hardware id.
 * Signed revocation lists and the token's own expiry end paid access locally.
 *
 * <p>A missing or unreadable public key makes construction fail.
 */
public class LicenseManager {

    private static final String SERVER = "https://auth.example";
    private static final boolean ENFORCED = readBuildFlag();
    private static final boolean DEV = net.fabricmc.loader.api.FabricLoader.getInstance().isDevelopmentEnvironment();

    /**
     * The path override applies only in development runs.
     */
    private final java.nio.file.Path tokenFile = DEV && System.getenv("DONUTHAX_LICENSE_FILE") != null
            ? java.nio.file.Path.of(System.getenv("DONUTHAX_LICENSE_FILE"))
            : dev.mivavo.manager.ConfigManager.universalDir.toPath().resolve("license.dat");
    private final java.net.http.HttpClient http = java.net.http.HttpClient.newBuilder()
            .connectTimeout(java.time.Duration.ofSeconds(8)).build();
    private final java.security.PublicKey publicKey = loadPublicKey();
    private final java.nio.file.Path revocationFile =
            dev.mivavo.manager.ConfigManager.universalDir.toPath().resolve("revocations.dat");
    private String hwid;
    private String hwidAnchor;      // the strong MachineGuid, when we have one
    private volatile boolean licensed;   // also read off the client thread
    private volatile String keyId;       // rid of the current token, for revocation checks
    private String token;
    private boolean promptRequested;
    private dev.mivavo.extension.PaidExtension<dev.mivavo.extension.PurchaseExtension> extension;
    private dev.mivavo.extension.PaidExtension<dev.mivavo.extension.BundleModules> bundle;
    private java.util.List<dev.mivavo.module.Module> bundleModules = java.util.List.of();
    private boolean loadingBundle;
    private dev.mivavo.license.DeviceIdentity identity;
    private boolean loadingExtension;
    private int extensionGeneration;
    private long tokenExpiry;

    public dev.mivavo.extension.PurchaseExtension autoSell() {
        // Checks tokenExpiry again, because the tick check only runs every 100 ticks.
        return licensed && System.currentTimeMillis() < tokenExpiry && extension != null
                ? extension.provider : null;
    }

    public String autoSellStatus() {
        if (loadingExtension)
            return "Loading";
        // Shows "Retry" when licensed with a token and nothing is loading, which covers a failed
        // download.
        return licensed && token != null ? "Retry" : "Locked";
    }

    public void requestAutoSell() {
        if (!licensed || token == null || System.currentTimeMillis() >= tokenExpiry) {
            dev.mivavo.DonutHax.mc.method_1507(
                    new dev.mivavo.screens.LicenseScreen(dev.mivavo.DonutHax.mc.field_1755));
            return;
        }
        loadExtension();
    }

    private void loadExtension() {
        if (loadingExtension || extension != null || token == null)
            return;
        loadingExtension = true;
        // Captures the generation so that clearExtension() can invalidate this download while it
        // is still in flight.
        var generation = extensionGeneration;
        download("auction.market_sell", dev.mivavo.extension.PurchaseExtension.class)
                .whenComplete((loaded, error) -> dev.mivavo.DonutHax.mc.execute(() -> {
                    // A download superseded by clearExtension() is closed instead of installed.
                    if (generation != extensionGeneration) {
                        if (loaded != null) loaded.close();
                        return;
                    }
                    loadingExtension = false;
                    extension = loaded;
                    if (error != null)
                        dev.mivavo.DonutHax.notificationManager.notify("auto-sell",
                                "Auto Sell", "Download unavailable. Click Retry.", dev.mivavo.screens.Theme.EDITING);
                }));
    }

    private <T> java.util.concurrent.CompletableFuture<dev.mivavo.extension.PaidExtension<T>> download(
            String feature, Class<T> service) {
        var session = token;
        return post("/v2/catalog", "{}").thenCompose(catalog -> {
            try {
                // A null catalog or a missing feature throws here and becomes a failed future.
                var target = dev.mivavo.extension.ReleaseCatalog.target(catalog, feature, tokenFile.toAbsolutePath().getParent());
                return devicePost("/v2/feature", java.util.Map.of("token", session,
                        "feature", feature, "digest", target.digest()))
                        .thenApply(response -> {
                            try {
                                return dev.mivavo.extension.PaidExtension.open(java.util.Base64.getDecoder()
                                        .decode(response.get("jar").getAsString()), target, service);
                            } catch (Exception failure) {
                                throw new java.util.concurrent.CompletionException(failure);
                            }
                        });
            } catch (Exception error) {
                return java.util.concurrent.CompletableFuture.failedFuture(error);
            }
        });
    }

    private void loadBundle() {
        if (!"bundle".equals(plan) || bundle != null || loadingBundle)
            return;
        loadingBundle = true;
        // Uses the same generation counter as loadExtension, so one clearExtension() cancels both
        // downloads.
        var generation = extensionGeneration;
        download("bundle.modules", dev.mivavo.extension.BundleModules.class)
                .whenComplete((loaded, error) -> dev.mivavo.DonutHax.mc.execute(() -> {
                    if (generation != extensionGeneration) {
                        if (loaded != null) loaded.close();
                        return;
                    }
                    loadingBundle = false;
                    if (loaded == null) {
                        dev.mivavo.DonutHax.LOGGER.warn("Bundle download unavailable", error);
                        dev.mivavo.DonutHax.notificationManager.notify("bundle", "Bundle",
                                "Could not load modules. Reopen the menu to retry.", dev.mivavo.screens.Theme.EDITING);
                        return;
                    }
                    try {
                        // Takes a snapshot, so the later removal and disabling act on exactly the
                        // modules that were added.
                        bundleModules = java.util.List.copyOf(loaded.provider.modules());
                        // Modules join the manager before their config is loaded. The catch below
                        // undoes both if either step fails.
                        dev.mivavo.DonutHax.moduleManager.getModules().addAll(bundleModules);
                        bundle = loaded;
                        dev.mivavo.DonutHax.configManager.load(bundleModules);
                    } catch (RuntimeException | LinkageError failure) {
                        dev.mivavo.DonutHax.moduleManager.getModules().removeAll(bundleModules);
                        bundleModules = java.util.List.of();
                        bundle = null;
                        loaded.close();
                        dev.mivavo.DonutHax.LOGGER.error("Could not initialize bundle", failure);
                    }
                }));
    }

    public void retryBundle() {
        if (licensed && token != null)
            loadBundle();
    }

    /**
     * Synchronized because devicePost calls this from pool threads.
     */
    private synchronized dev.mivavo.license.DeviceIdentity device() throws Exception {
        if (identity == null)
            identity = dev.mivavo.license.DeviceIdentity.open(tokenFile.toAbsolutePath().getParent());
        return identity;
    }

    public java.util.concurrent.CompletableFuture<Long> marketQuote(String item, int count,
            int undercut, java.util.List<dev.mivavo.extension.PurchaseExtension.Lot> listings,
            java.util.List<dev.mivavo.extension.PurchaseExtension.Lot> own) {
        if (autoSell() == null)
            return java.util.concurrent.CompletableFuture.completedFuture(0L);
        return devicePost("/v2/market-quote", java.util.Map.of("token", token, "item", item,
                "count", count, "undercut", undercut, "listings", listings, "own", own))
                .thenApply(response -> response.get("price").getAsLong());
    }

    private java.util.concurrent.CompletableFuture<com.google.gson.JsonObject> devicePost(String route,
            java.util.Map<String, ?> input) {
        var json = new com.google.gson.Gson();
        var body = json.toJson(input);
        return post("/v2/challenge", json.toJson(java.util.Map.of("route", route)))
                .thenComposeAsync(response -> {
                    try {
                        // The proof covers the route, the server's nonce and the exact body
                        // serialized above. The body posted to the route is the proof, not the raw
                        // input.
                        var proof = device().proof(route, response.get("nonce").getAsString(), body);
                        return post(route, json.toJson(proof));
                    } catch (Exception failure) {
                        dev.mivavo.DonutHax.LOGGER.warn("Device authorization unavailable", failure);
                        return java.util.concurrent.CompletableFuture.completedFuture(null);
                    }
                });
    }

    private void clearExtension() {
        // Any download still in flight now sees a different generation when it completes, and
        // closes its result instead of installing it.
        extensionGeneration++;
        loadingBundle = false;
        if (bundle != null) {
            // Enabled bundle modules are disabled before removal, and the bundle is closed only
            // after its modules are gone.
            bundleModules.stream().filter(dev.mivavo.module.Module::isEnabled).forEach(dev.mivavo.module.Module::disable);
            dev.mivavo.DonutHax.moduleManager.getModules().removeAll(bundleModules);
            bundleModules = java.util.List.of();
            bundle.close();
            bundle = null;
        }
        loadingExtension = false;
        if (extension != null) extension.close();
        extension = null;
    }

    private volatile String plan = "bundle";     // taken from the signed token's claims
    private volatile long accessEnds;       // end of paid access, epoch ms; 0 = never expires
    private String lockMessage;            // why we're locked; shown on the activation screen
    private long nextCheck;                 // next scheduled revalidation, epoch ms
    private int tickCounter;

    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long RECHECK_MS = 30 * 60 * 1000L;
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    private static final long WARN_BEFORE_MS = 3 * 24 * 60 * 60 * 1000L;

    // The free tier (Auction Sniper + the menu). Everything else is paid.
    private static final java.util.Set<String> FREE_MODULES = java.util.Set.of(
            "Auction Sniper", "Menu");

    public LicenseManager() {
        var saved = readSaved();
        hwidAnchor = saved.anchor();
        token = saved.token();
        // The caches live under the config directory, which the user can edit or copy.
        // A valid token is only a hint: the server must confirm that this device
        // key still holds the license.
        var claims = token == null ? null : verify(token);
        // usable() also rejects a token past its "exp" or "e", so a stale cache starts locked.
        licensed = claims != null && claims.has("device") && usable(claims);
        if (claims != null) apply(claims);
        // This comes after apply(), so the ungated case overrides whatever the cached claims said.
        if (!ENFORCED || (DEV && System.getenv("DONUTHAX_LICENSE_URL") == null)) {
            licensed = true;
            plan = "bundle";
            accessEnds = 0;
        }
        // Revocations are applied before any network check, so a locally cached revocation locks
        // the client right away.
        if (ENFORCED && token != null && claims != null) {
            applyCachedRevocations();
            // A verified token without a "device" claim is exchanged again under its own "k" key.
            // Until that succeeds, licensed stays false (see the "device" test above).
            if (token != null && !claims.has("device"))
                activate(claims.get("k").getAsString())
                        .thenAccept(error -> { if (error != null)
                                dev.mivavo.DonutHax.LOGGER.warn("Saved activation needs attention: {}", error); });
            else
                revalidate();
        }
        dev.mivavo.DonutHax.eventBus.register(this);
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING
                .register(client -> clearExtension());
    }

    public boolean isLicensed() {
        return licensed;
    }

    /** Call before starting a paid-only feature. True (and a no-op) when licensed; otherwise it asks
     *  the client to open the activation screen on its next tick and returns false. */
    public boolean require() {
        if (licensed) return true;
        promptRequested = true;
        return false;
    }

    public boolean allows(dev.mivavo.module.Module module) {
        // A paid module needs both a license and the "bundle" plan.
        return isFree(module) || (licensed && "bundle".equals(plan));
    }

    public boolean isFree(dev.mivavo.module.Module module) {
        return FREE_MODULES.contains(module.getName());
    }

    /** Why we're locked, to show the user. Null while licensed. */
    public String lockMessage() {
        return lockMessage;
    }

    // ---- online + lock cycle ----

    @dev.mivavo.event.EventListener
    private void onTick(dev.mivavo.event.impl.EventMinecraftTick event) {
        if (licensed) {
            // The server only re-confirms the key on startup and every RECHECK_MS;
            // this local layer is what actually cuts access off. Every 100 ticks,
            // not every tick.
            if (ENFORCED && token != null && ++tickCounter % 100 == 0) {
                var now = System.currentTimeMillis();
                // A zero tokenExpiry or accessEnds means the claim was absent, and that check is
                // skipped.
                if (tokenExpiry != 0 && now >= tokenExpiry)
                    lock("License session expired. Activate again to continue using paid features.");
                else if (accessEnds != 0 && now >= accessEnds)
                    lock("Your access has ended. Renew it at store.example, then enter your key again.");
                else if (now >= nextCheck)
                    revalidate();
            }
            return;
        }
        // Locked: open the activation screen once when asked, unless an overlay or that screen is showing
        if (dev.mivavo.DonutHax.mc.method_18506() != null) return;
        if (dev.mivavo.DonutHax.mc.field_1755 instanceof dev.mivavo.screens.LicenseScreen) return;
        if (!promptRequested) return;
        // Cleared before opening, so each request opens the screen at most once.
        promptRequested = false;
        dev.mivavo.DonutHax.mc.method_1507(new dev.mivavo.screens.LicenseScreen(dev.mivavo.DonutHax.mc.field_1755));
    }

    /**
     * Exchanges a license key for a signed token. Resolves with null on success,
     * otherwise a message the UI shows verbatim.
     */
    public java.util.concurrent.CompletableFuture<String> activate(String key) {
        // The key is trimmed and upper-cased before sending. hardwareId() may start a reg process
        // on the calling thread.
        return devicePost("/v2/activate", java.util.Map.of("key", key.trim().toUpperCase(), "hwid", hardwareId()))
            .thenApplyAsync(data -> {
                if (data == null) return "Couldn't reach the license server. Check your connection.";

                if (!data.has("token")) {
                    var error = data.has("error") ? data.get("error").getAsString() : "";
                    return describe(error);
                }

                // Accept only a token that verifies locally against the pinned key.
                var token = data.get("token").getAsString();
                var claims = verify(token);
                // Rejects a token that verifies but is already past its "exp" or "e".
                if (claims == null || !usable(claims)) return "The license server's answer couldn't be verified.";

                accept(token, claims);
                dev.mivavo.DonutHax.mc.execute(this::warnIfEndingSoon);
                return null;
            }, dev.mivavo.DonutHax.mc);
    }

    private static String describe(String error) {
        return switch (error) {
            case "invalid_key" -> "That key isn't valid.";
            case "device_required" -> "This license is bound to another device key. Use the account page to reset it.";
            case "in_use" -> "That key is already used on another computer.";
            case "revoked" -> "That key has been revoked.";
            case "expired" -> "That key's access has ended. Renew it at store.example.";
            case "too_many_attempts" -> "Too many attempts. Try again in a minute.";
            default -> "Activation failed.";
        };
    }

    /**
     * Re-checks the token with the server and schedules the next check in 30
     * minutes. An {@code ok:false} answer locks immediately; only an
     * unreachable server is treated with leniency.
     */
    private void revalidate() {
        var current = token;
        if (current == null) return;
        nextCheck = System.currentTimeMillis() + RECHECK_MS;
        refreshRevocations();
        devicePost("/v2/check", java.util.Map.of("token", current))
            .thenAccept(data -> dev.mivavo.DonutHax.mc.execute(() -> {
                // Comparing with the captured token drops replies that arrive after a lock or
                // after a new token was accepted.
                if (token == null || !token.equals(current)) return;     // token changed or locked meanwhile, drop the stale reply
                // A reply without "ok" is treated like no reply. The cached token keeps or
                // restores access only while usable() holds.
                if (data == null || !data.has("ok")) {
                    // Only an unreachable server gets leniency: keep going until the
                    // token's own expiry passes, then the local expiry check locks us.
                    // The token is not renewed while the server is absent.
                    var cached = verify(current);
                    if (cached != null && usable(cached)) {
                        if (!licensed) {
                            licensed = true;
                            apply(cached);
                        }
                    } else lock("Your license needs a quick online check. Connect to the internet and enter your key.");
                    return;
                }

                // Any reason besides "expired" and "reset" shows the generic message.
                if (!data.get("ok").getAsBoolean()) {
                    // reset: this key was device-rebound on the account page.
                    var reason = data.has("reason") ? data.get("reason").getAsString() : "";
                    var message = switch (reason) {
                        case "expired" -> "Your access has ended. Renew it at store.example, then enter your key again.";
                        case "reset" -> "This key was moved to another computer. Enter it again to use it here.";
                        default -> "Your key is no longer valid.";
                    };
                    lock(message);
                    return;
                }

                // A refreshed token is adopted only if it verifies; one that fails
                // verification is ignored, not trusted.
                if (data.has("token")) {
                    var fresh = data.get("token").getAsString();
                    var claims = verify(fresh);
                    if (claims != null && usable(claims)) accept(fresh, claims);
                }
                warnIfEndingSoon();
            }));
    }

    private void accept(String newToken, com.google.gson.JsonObject claims) {
        // If the claims changed, drop code loaded under the old entitlement before
        // accepting the new one.
        if (!claims.get("rid").getAsString().equals(keyId) || !claims.get("p").getAsString().equals(plan))
            clearExtension();
        this.token = newToken;
        apply(claims);
        licensed = true;
        lockMessage = null;
        save(newToken);
        // Fetch modules after the accepted entitlement is published.
        loadExtension();
        loadBundle();
    }

    private void lock(String message) {
        // Idempotent: calling lock() when already locked and without a token does nothing.
        if (!licensed && token == null) return;
        licensed = false;
        clearExtension();
        token = null;
        lockMessage = message;
        try {
            // Deleting the cache means the next start begins unlicensed.
            java.nio.file.Files.deleteIfExists(tokenFile);
        } catch (Exception ignored) {
        }
        dev.mivavo.DonutHax.moduleManager.getModules().stream()
                .filter(m -> m.isEnabled() && !isFree(m))
                .forEach(dev.mivavo.module.Module::disable);
        dev.mivavo.DonutHax.notificationManager.notify("license", "License", message,
                dev.mivavo.screens.Theme.EDITING);
        // lock() itself never opens the activation screen. The screen appears only after a later
        // require() or requestAutoSell().
        promptRequested = false;
    }

    /** One gentle heads-up inside the last three days, once per process. */
    private boolean warnedEnding;

    private void warnIfEndingSoon() {
        var left = accessEnds - System.currentTimeMillis();
        // Warns only when 0 < left <= 3 days. An accessEnds of 0 means access never ends, so it
        // never warns.
        if (accessEnds == 0 || left > WARN_BEFORE_MS || left <= 0 || warnedEnding) return;
        warnedEnding = true;
        // Rounds up to whole days. For example, left = 86,400,001 ms gives (86,400,001 +
        // 86,399,999) / 86,400,000 = 2 days, and left = 1 ms gives 1 day.
        var days = Math.max(1, (left + 86_399_999) / 86_400_000);
        dev.mivavo.DonutHax.notificationManager.notify("license", "License",
                "Your access ends in " + days + (days == 1 ? " day" : " days"),
                dev.mivavo.screens.Theme.EDITING);
    }

    /** Adopts the entitlement claims of a token that has verified. */
    private void apply(com.google.gson.JsonObject claims) {
        // A missing "exp" or "e" is stored as 0. A missing "rid" leaves keyId null, so revocation
        // lists cannot match it.
        tokenExpiry = claims.has("exp") ? claims.get("exp").getAsLong() : 0;
        // Tokens without a plan claim count as bundles.
        plan = claims.has("p") ? claims.get("p").getAsString() : "bundle";
        accessEnds = claims.has("e") ? claims.get("e").getAsLong() : 0;
        keyId = claims.has("rid") ? claims.get("rid").getAsString() : null;
    }

    /** Verifies a signed revocation manifest and returns the listed rids. */
    private java.util.Set<String> verifyRevocations(String line) {
        try {
            // Same format and key as tokens. Any parse or signature failure returns null, so
            // callers ignore the manifest.
            var parts = line.split("\\.");
            var payload = java.util.Base64.getUrlDecoder().decode(parts[0]);
            var verifier = java.security.Signature.getInstance("Ed25519");
            verifier.initVerify(publicKey);
            verifier.update(payload);
            if (!verifier.verify(java.util.Base64.getUrlDecoder().decode(parts[1]))) return null;
            var manifest = new com.google.gson.Gson().fromJson(
                    new String(payload, java.nio.charset.StandardCharsets.UTF_8), com.google.gson.JsonObject.class);
            var revoked = new java.util.HashSet<String>();
            manifest.getAsJsonArray("r").forEach(e -> revoked.add(e.getAsString()));
            return revoked;
        } catch (Exception ignored) {
            return null;
        }
    }

    private void applyCachedRevocations() {
        try {
            if (!java.nio.file.Files.exists(revocationFile)) return;
            var revoked = verifyRevocations(java.nio.file.Files.readString(revocationFile).trim());
            if (revoked != null && keyId != null && revoked.contains(keyId))
                lock("Your key has been revoked.");
        } catch (Exception ignored) {
        }
    }

    private void refreshRevocations() {
        get("/revocations").thenAccept(line -> {
            // get() returns the body whatever the HTTP status, and only an unreachable server
            // gives null.
            if (line == null) return;
            // The manifest is written to disk only after it verifies, so the cache file only ever
            // holds signed lists.
            var revoked = verifyRevocations(line);
            if (revoked == null) return;
            try {
                java.nio.file.Files.writeString(revocationFile, line);
            } catch (Exception ignored) {
            }
            // The lock is posted to the client thread, because lock() changes module and screen
            // state.
            dev.mivavo.DonutHax.mc.execute(() -> {
                if (keyId != null && revoked.contains(keyId)) lock("Your key has been revoked.");
            });
        });
    }

    /** A token past its own signed `exp` is dead, whatever happened to the network. */
    private static boolean usable(com.google.gson.JsonObject claims) {
        var now = System.currentTimeMillis();
        // A token with no "exp" claim is never usable. An "e" of 0 means paid access has no end.
        if (!claims.has("exp") || claims.get("exp").getAsLong() <= now) return false;
        var ends = claims.has("e") ? claims.get("e").getAsLong() : 0;
        return ends == 0 || ends > now;
    }

    // ---- signed tokens ----

    /** Verifies the signature and the device binding; returns the claims or null. */
    private com.google.gson.JsonObject verify(String token) {
        try {
            // Tokens are "payload.signature" in base64url. A string with no '.' throws on parts[1]
            // and is treated as invalid.
            var parts = token.split("\\.");
            var payload = java.util.Base64.getUrlDecoder().decode(parts[0]);
            var verifier = java.security.Signature.getInstance("Ed25519");
            verifier.initVerify(publicKey);
            verifier.update(payload);
            if (!verifier.verify(java.util.Base64.getUrlDecoder().decode(parts[1]))) return null;

            var claims = new com.google.gson.Gson().fromJson(
                    new String(payload, java.nio.charset.StandardCharsets.UTF_8), com.google.gson.JsonObject.class);
            // The "h" claim must equal this machine's derived id, so a token copied from another
            // machine yields null.
            return hardwareId().equals(claims.get("h").getAsString()) ? claims : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- infrastructure ----

    /**
     * POSTs a JSON body to the license server. Resolves to the parsed response
     * document whatever the status, or null when the server is unreachable or
     * the answer can't be parsed.
     */
    java.util.concurrent.CompletableFuture<com.google.gson.JsonObject> post(String path, String body) {
        var request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(serverUrl() + path))
                .timeout(java.time.Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .header("User-Agent", "DonutHax-Client/1")
                .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body))
                .build();

        // Transport failures and unparseable bodies both become null, which callers treat as
        // "server unreachable".
        return http.sendAsync(request, java.net.http.HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> new com.google.gson.Gson()
                        .fromJson(response.body(), com.google.gson.JsonObject.class))
                .exceptionally(error -> null);
    }

    private java.util.concurrent.CompletableFuture<String> get(String path) {
        var request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(serverUrl() + path))
                .timeout(java.time.Duration.ofSeconds(10))
                .header("User-Agent", "DonutHax-Client/1")
                .GET().build();
        return http.sendAsync(request, java.net.http.HttpResponse.BodyHandlers.ofString())
                .thenApply(java.net.http.HttpResponse::body)
                .exceptionally(error -> null);
    }

    private static String serverUrl() {
        var override = System.getenv("DONUTHAX_LICENSE_URL");
        // The URL override is honoured only in development runs, so release builds always use
        // SERVER.
        return override != null && DEV ? override : SERVER;
    }

    // ---- storage ----

    /** The cached token plus the hardware anchor it was issued against. */
    private record Saved(String token, String anchor) {
    }

    /**
     * Reads the cache: either a DPAPI-protected JSON envelope {@code {t, a}},
     * or a plain token filling the whole file, which carries no anchor.
     */
    private Saved readSaved() {
        try {
            if (!java.nio.file.Files.exists(tokenFile)) return new Saved(null, null);
            var raw = java.nio.file.Files.readString(tokenFile).trim();
            if (raw.isEmpty()) return new Saved(null, null);

            // A plain token contains '.'; a DPAPI store is base64 with no '.',
            // so the formats cannot collide.
            var plain = raw.contains(".") ? null : Dpapi.unprotect(raw);
            if (plain == null) return new Saved(raw, null);   // plain token: the whole file is the token

            var env = new com.google.gson.Gson().fromJson(
                    new String(plain, java.nio.charset.StandardCharsets.UTF_8), com.google.gson.JsonObject.class);
            // save() writes "" when there is no anchor, so an empty anchor reads back as null.
            var anchor = env.has("a") && !env.get("a").isJsonNull() ? env.get("a").getAsString() : "";
            return new Saved(env.has("t") ? env.get("t").getAsString() : null,
                    anchor.isEmpty() ? null : anchor);
        } catch (Exception ignored) {
            return new Saved(null, null);
        }
    }

    private void save(String value) {
        try {
            java.nio.file.Files.createDirectories(tokenFile.getParent());
            // The anchor is sealed alongside the token (see readSaved); without
            // DPAPI the plain token is written instead.
            var env = new com.google.gson.Gson().toJson(java.util.Map.of(
                    "t", value, "a", hwidAnchor == null ? "" : hwidAnchor));
            var sealed = Dpapi.protect(env.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // When DPAPI is unavailable, the plain token is written and the anchor is lost. It
            // reads back with a null anchor.
            java.nio.file.Files.writeString(tokenFile, sealed != null ? sealed : value);
        } catch (Exception e) {
            dev.mivavo.DonutHax.LOGGER.warn("Couldn't save the license: {}", e.getMessage());
        }
    }

    private static boolean readBuildFlag() {
        try (var in = LicenseManager.class.getResourceAsStream("/assets/donuthax/build.json")) {
            var json = new com.google.gson.Gson().fromJson(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8),
                    com.google.gson.JsonObject.class);
            // Only the exact string "false" turns enforcement off. A missing "licensed" key throws
            // and enforces.
            return !json.get("licensed").getAsString().equals("false");
        } catch (Exception e) {
            return true;          // missing or unreadable build.json: enforce
        }
    }

    private static java.security.PublicKey loadPublicKey() {
        try (var in = LicenseManager.class.getResourceAsStream("/assets/donuthax/license.pub")) {
            var der = java.util.Base64.getDecoder()
                    .decode(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim());
            return java.security.KeyFactory.getInstance("Ed25519")
                    .generatePublic(new java.security.spec.X509EncodedKeySpec(der));
        } catch (Exception e) {
            // This runs from a field initializer, so construction of LicenseManager fails.
            throw new IllegalStateException("license.pub is missing or unreadable", e);
        }
    }

    // ---- hardware id ----

    /** Lazy: the registry probe starts a {@code reg} process. */
    private synchronized String hardwareId() {
        if (hwid == null) {
            var id = machineFingerprint();
            // Only the strong MachineGuid becomes the stored anchor.
            if (id.strong()) hwidAnchor = id.id();
            // With a weak probe, a saved anchor from an earlier strong run still wins, so the id
            // stays stable.
            hwid = hwidAnchor != null ? hwidAnchor : id.id();
        }
        return hwid;
    }

    private record Fingerprint(String id, boolean strong) {
    }

    /**
     * Hashes the Windows MachineGuid (or user and OS name as a weak fallback),
     * prefixed with {@link DeviceNamespace#ORIGINAL_ID}. Only the derived value
     * reaches callers and the server.
     */
    private static Fingerprint machineFingerprint() {
        var weak = System.getProperty("user.name") + "|" + System.getProperty("os.name");
        var id = weak;
        var strong = false;
        try {
            var process = new ProcessBuilder("reg", "query",
                    "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid")
                    .redirectErrorStream(true).start();
            var output = new String(process.getInputStream().readAllBytes(),
                    java.nio.charset.StandardCharsets.UTF_8);
            for (var line : output.split("\\R"))
                if (line.contains("MachineGuid")) {
                    // Keeps only the text after the last whitespace. For example, "MachineGuid
                    // REG_SZ    abc" becomes "abc".
                    id = line.trim().replaceAll(".*\\s", "");   // value is the last token
                    strong = true;
                }
        } catch (Exception ignored) {
            // a failed probe keeps the weak id
        }
        try {
            var sha256 = java.security.MessageDigest.getInstance("SHA-256");
            // The id is SHA-256(namespace ':' raw id), written as 64 lowercase hex characters.
            sha256.update(DeviceNamespace.ORIGINAL_ID.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            sha256.update((byte) ':');
            return new Fingerprint(java.util.HexFormat.of().formatHex(sha256.digest(
                    id.getBytes(java.nio.charset.StandardCharsets.UTF_8))), strong);
        } catch (Exception unavailable) {
            throw new IllegalStateException(unavailable);   // every Java runtime provides SHA-256
        }
    }
}
