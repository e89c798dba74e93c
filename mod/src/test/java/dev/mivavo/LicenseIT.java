/*
 * Each test opens the ClickGUI, shows the sniper's settings and clicks Auto Sell to reach the
 * licence screen. It types and submits a key, goes back, then opens the screen again before
 * checking the log and files. The first test points the mod and a local licence server at the same
 * free port. The second clears the development flag and sets no server, so activation cannot
 * connect.
 */
package dev.mivavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence gate, locked, against the licence server stand-in. The Auction Sniper's Auto Sell row is
 * at 175 52 once its settings are shown.
 */
class LicenseIT {
    /**
     * Auto Sell is clicked twice, and both clicks are expected to show LicenseScreen because the
     * key is never accepted.
     */
    static final String[] ACTIVATE = {"key 345", "click 175 36 right", "click 175 52", "type ABCD-1234-EFGH", "key ENTER",
            "tick 40", "key ESCAPE", "click 175 36 right", "click 175 52", "key ESCAPE"};

    @TempDir
    Path game;

    @Test
    void theServerRefusesAKeyAndEverythingStaysLocked() throws Exception {
        int port;
        // Binding port 0 picks a free port, which is closed again so the host can listen on it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Host host = new Host();
        // The mod learns the server URL from the environment, while the host learns the port from
        // its option.
        host.env.put("DONUTHAX_LICENSE_URL", "http://127.0.0.1:" + port);
        host.options.addAll(java.util.List.of("--license-server", Integer.toString(port)));
        String out = host.run(game, ACTIVATE);
        assertTrue(out.contains("/v2/activate"), out);
        assertTrue(out.contains("License activation failed: That key isn't valid."), out);
        // Esc went back to the ClickGUI, and Auto Sell still opens the licence screen.
        assertEquals(2, Host.count(out, "[screen] LicenseScreen"), out);
        assertTrue(out.lastIndexOf("[screen] ClickGUI") > out.lastIndexOf("[screen] LicenseScreen"), out);
        // The request was signed with a device key kept beside the licence file.
        assertTrue(Files.exists(game.resolve("donuthax/device.key")));
        // A refused key leaves no licence file, and Auto Sell is saved as off.
        assertFalse(Files.exists(game.resolve("donuthax/license.dat")));
        assertTrue(Files.readString(game.resolve("config/donuthax/config.json")).contains("\"Auto Sell\": false"));
    }

    @Test
    void aReleaseRunReachesNoServer() throws Exception {
        Host host = new Host();
        host.jvm.clear();
        String out = host.run(game, ACTIVATE);
        // With nothing to connect to, activation fails with the connection message rather than a
        // refusal.
        assertTrue(out.contains("License activation failed: Couldn't reach the license server. Check your connection."), out);
        assertEquals(2, Host.count(out, "[screen] LicenseScreen"), out);
    }
}
