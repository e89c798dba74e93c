/*
 * Each test starts the mod through Host in a fresh temporary game folder, drives it with key,
 * click, type, scroll and drag lines, and checks the log or the saved config.json that config()
 * parses. One test runs Host twice on the same folder to show settings survive a restart. Clearing
 * host.jvm drops the development flag to get a release-like run.
 */
package dev.mivavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod started in the stand-in host and used through the console. GUI coordinates are for the
 * default 854x480 window at GUI scale 2: the Donut panel's first row is at 175 36, the Misc panel's
 * at 251 36; the sniper's settings follow its row (Mode 44, Item 69, Refresh Delay's track 83, 170 ms at x 175).
 */
class ClientIT {
    @TempDir
    Path game;

    JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(game.resolve("config/donuthax/config.json"))).getAsJsonObject();
    }

    @Test
    void releaseStartEnforcesAndChecksForUpdates() throws Exception {
        Host host = new Host();
        // Clearing jvm removes its only default entry, -Dfabric.development=true, so the mod
        // starts as a non-development run.
        host.jvm.clear();
        String out = host.run(game, "tick 20", "join", "tick 20");
        assertTrue(out.contains("Hello Fabric world!"), out);
        // With no update server, the notice waits for the first gameplay frame.
        assertTrue(out.contains("Release check failed"), out);
        assertTrue(out.indexOf("[notice] Verification unavailable: Check your JAR at updates.example") > out.indexOf("[screen] none"), out);
        // Notices are logged only in development runs.
        assertFalse(out.contains("[notify]"), out);
        // A Menu entry in the saved file shows this run also writes settings.
        assertTrue(config().has("Menu"));
    }

    @Test
    void menuKeyOpensAndClosesTheClickGui() throws Exception {
        String out = new Host().run(game, "key 345", "key ESCAPE", "tick", "key 345", "tick", "key 345", "tick", "key 345");
        // The key lines open, close (Esc), open, close, open, giving three ClickGUI screens. The
        // title screen at start plus the two closes give three Title Menu lines.
        assertEquals(3, Host.count(out, "[screen] ClickGUI"), out);
        // Without a world, a closed screen goes back to the title screen.
        assertEquals(3, Host.count(out, "Title Menu"), out);
    }

    @Test
    void clickGuiTogglesBindsAndEditsSettingsThatPersist() throws Exception {
        String out = new Host().run(game,
                "key 345", "click 175 36", "join", "tick", "key 345",
                "click 175 36", "click 175 36", "click 175 36 right",
                // Item: remove the only item, then the sniper refuses to start without one.
                "click 149 69", "click 175 36",
                "click 175 69", "type netherite", "key ENTER", "type abc", "key ENTER",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "clip 1.5m sharpness v", "key ctrl+V", "key ENTER",
                // Refresh Delay: the track sets the nearer end, the min label at 147 83 takes a typed value.
                "click 175 83", "click 147 83", "type 20", "key ENTER", "click 175 44",
                // Keys: Menu on K, the sniper on J; Esc keeps J, and with no screen J toggles the sniper.
                "click 251 36 middle", "key K", "click 175 36 shift+left", "key J",
                "click 175 36 shift+left", "key ESCAPE", "key ESCAPE", "tick", "key J",
                // K opens the menu again, and a click while binding removes the sniper's key.
                "key K", "click 175 36 shift+left", "click 300 200");
        assertEquals(2, Host.count(out, "[notice] Auction Sniper: Enabled"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Disabled"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Add an item and a maximum price before enabling"), out);
        assertTrue(out.contains("[notice] Item price: Enter a price above zero"), out);
        assertTrue(out.lastIndexOf("[screen] ClickGUI") > out.lastIndexOf("[screen] none"), out);

        JsonObject sniper = config().getAsJsonObject("Auction Sniper");
        assertEquals("Multi", sniper.get("Mode").getAsString());
        // Clicking the track at x 175 sets the nearer end to 170 ms, and 20 was typed into the min
        // label.
        assertEquals("[20,170]", sniper.get("Refresh Delay").toString());
        // The pasted text "1.5m sharpness v" is saved as price 1500000 with Sharpness level 5,
        // while the earlier "abc" was rejected with the price notice.
        assertEquals("{\"price\":1500000,\"enchants\":{\"minecraft:sharpness\":5}}",
                sniper.getAsJsonObject("Item").entrySet().iterator().next().getValue().toString());
        // The click at 300 200 while binding clears the sniper's key to -1, and Menu keeps code 75
        // from key K.
        assertEquals(-1, sniper.get("keybind").getAsInt());
        assertEquals(75, config().getAsJsonObject("Menu").get("keybind").getAsInt());

        // A second start loads it all back: the K binding opens the menu, and saving keeps the values.
        String again = new Host().run(game, "key K");
        assertTrue(again.contains("[screen] ClickGUI"), again);
        // The second run saves again on exit, and the sniper's block must come back identical.
        assertEquals(sniper, config().getAsJsonObject("Auction Sniper"));
    }

    @Test
    void savedNumbersAreLoadedAsTheirSettingsTypes() throws Exception {
        Files.createDirectories(game.resolve("config/donuthax"));
        Files.writeString(game.resolve("config/donuthax/config.json"),
                "{\"Auction Sniper\": {\"Refresh Delay\": [10.9, 150.2], \"Market Undercut\": 7.9}, \"Old Module\": {\"enabled\": true}}");
        new Host().run(game);
        JsonObject saved = config();
        // Decimals are cut toward zero, not rounded: 10.9 becomes 10, 150.2 becomes 150 and 7.9
        // becomes 7.
        assertEquals("[10,150]", saved.getAsJsonObject("Auction Sniper").get("Refresh Delay").toString());
        assertEquals("7", saved.getAsJsonObject("Auction Sniper").get("Market Undercut").toString());
        // Entries of modules this run doesn't have are kept.
        assertTrue(saved.has("Old Module"));
    }

    @Test
    void scrollingALongPanelMovesItsRows() throws Exception {
        String[] ids = {"stone", "cobblestone", "dirt", "grass_block", "sand", "gravel", "oak_log", "oak_planks", "glass", "obsidian",
                "crying_obsidian", "blackstone", "gilded_blackstone", "ancient_debris", "netherite_block", "diamond_block",
                "emerald_block", "gold_block", "iron_block", "tnt"};
        JsonObject items = new JsonObject();
        for (String id : ids) items.addProperty("minecraft:" + id, 1000);
        Files.createDirectories(game.resolve("config/donuthax"));
        Files.writeString(game.resolve("config/donuthax/config.json"), "{\"Auction Sniper\": {\"Mode\": \"Multi\", \"Items\": " + items + "}}");
        // Scrolled down 90 units, the icon at 149 160 is the 17th row's instead of the 12th's.
        new Host().run(game, "key 345", "click 175 36 right", "scroll 175 100 -3", "tick 10", "click 149 160");
        JsonObject left = config().getAsJsonObject("Auction Sniper").getAsJsonObject("Items");
        assertFalse(left.has("minecraft:emerald_block"), left.toString());
        // Twenty items less the one removed.
        assertEquals(19, left.size());
    }

    @Test
    void draggingATitleMovesItsPanel() throws Exception {
        // Dragging the title from y 25 to 65 moves the panel down 40, so the sniper row goes from
        // 36 to 76. The click at 36 hits nothing and only the one at 76 enables it.
        String out = new Host().run(game, "join", "tick", "key 345", "drag 175 25 175 65", "click 175 36", "click 175 76");
        assertEquals(1, Host.count(out, "[notice] Auction Sniper: Enabled"), out);
    }

    @Test
    void developmentHooksOpenTheGuiAndStartTheSniper() throws Exception {
        Host host = new Host();
        host.env.put("DONUTHAX_HARNESS", "1");
        host.env.put("DONUTHAX_AUTOSTART", "1");
        String out = host.run(game, "join", "tick");
        // The GUI opens at client start before the join, while the sniper is enabled only once a
        // world exists.
        assertTrue(out.indexOf("[screen] ClickGUI") < out.indexOf("Auction Sniper: Enabled"), out);
        assertTrue(out.indexOf("[screen] ClickGUI") >= 0, out);
        // The harness saves nothing.
        assertEquals("", Files.readString(game.resolve("config/donuthax/config.json")));
    }
}
