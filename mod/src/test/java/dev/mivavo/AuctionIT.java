/*
 * Each test writes a listings file and an optional config into a temporary game folder. It then
 * starts the mod through Host with the sniper auto-started and the auction probe on, feeds console
 * lines such as join, tick and click, and asserts on the printed log. Purchase order is checked
 * with indexOf on notice lines and the balance through the inv line. Saved settings are checked by
 * reading config.json after the run.
 */
package dev.mivavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Auction Sniper against the /ah server stand-in, enabled by DONUTHAX_AUTOSTART on joining. Its
 * default Single item is Ancient Debris at max $8M. On the auction screen its panel's Pause button is
 * at 313 38, Disable at 383 38 and the refresh delay's track at 348 67.
 */
class AuctionIT {
    @TempDir
    Path game;

    /**
     * A null config writes no file, so the sniper runs on its defaults; the config folder is
     * created either way.
     */
    String snipe(String listings, String config, String... lines) throws Exception {
        Files.createDirectories(game.resolve("config/donuthax"));
        if (config != null) Files.writeString(game.resolve("config/donuthax/config.json"), config);
        Path file = Files.writeString(game.resolve("listings.json"), listings);
        Host host = new Host();
        host.options.addAll(java.util.List.of("--listings", file.toString()));
        host.env.put("DONUTHAX_AUTOSTART", "1");
        // With DONUTHAX_AH_PROBE set, the log carries the [ah-probe] lines that the first test
        // looks for.
        host.env.put("DONUTHAX_AH_PROBE", "1");
        return host.run(game, lines);
    }

    @Test
    void singleModeSortsBuysTheBestWithinTheMaxAndReloadsForNewListings() throws Exception {
        // Auto Sell is on but unlicensed, so buying goes on without selling.
        String out = snipe("""
                {"money": 30000000, "listings": [
                  {"item": "minecraft:ancient_debris", "price": 9000000},
                  {"item": "minecraft:ancient_debris", "count": 2, "price": 15000000},
                  {"item": "minecraft:diamond_sword", "price": 1000},
                  {"item": "minecraft:ancient_debris", "price": 7900000},
                  {"item": "minecraft:ancient_debris", "price": 6000000, "afterReload": 2}]}""",
                "{\"Auction Sniper\": {\"Auto Sell\": true}}", "join", "tick 160", "inv");
        // Against the $8M maximum, the $9M lot is never wanted and the 2x lot at $15M costs $7.5M
        // each. The $7.9M lot is wanted too, and the $6M lot only appears after the second reload.
        assertTrue(out.contains("[auction server] /ah Ancient Debris"), out);
        assertTrue(out.contains("sort: Recently Listed"), out);
        assertTrue(out.contains("[ah-probe] Auction House (6 rows)"), out);
        assertTrue(out.contains("[ah-probe] slot 47: minecraft:hopper"), out);
        // Best unit price goes first, so the $15M pair at $7.5M each comes before the single at
        // $7.9M. The $6M lot follows because it appears later.
        int first = out.indexOf("[notice] Auction Sniper: Bought 2x Ancient Debris for $15M");
        int second = out.indexOf("[notice] Auction Sniper: Bought 1x Ancient Debris for $7.9M");
        int third = out.indexOf("[notice] Auction Sniper: Bought 1x Ancient Debris for $6M");
        assertTrue(first > 0 && second > first && third > second, out);
        assertFalse(out.contains("for $9M"), out);
        // 30,000,000 - 15,000,000 - 7,900,000 - 6,000,000 leaves 1,100,000.
        assertTrue(out.contains("[inv] money 1100000"), out);
    }

    @Test
    void multiModeWatchesTheWholeAuctionHouse() throws Exception {
        String out = snipe("""
                {"money": 20000000, "listings": [
                  {"item": "minecraft:enchanted_golden_apple", "price": 3000000},
                  {"item": "minecraft:diamond_sword", "price": 1500000, "enchantments": {"minecraft:sharpness": 5}},
                  {"item": "minecraft:diamond_sword", "price": 1000000}]}""",
                """
                {"Auction Sniper": {"Mode": "Multi", "Items": {"minecraft:enchanted_golden_apple": 3500000,
                  "minecraft:diamond_sword": {"price": 2000000, "enchants": {"minecraft:sharpness": 5}}}}}""",
                "join", "tick 100");
        // Multi mode searches the whole house with /ah and no query, with or without a trailing
        // space.
        assertTrue(out.contains("[auction server] /ah\n") || out.contains("[auction server] /ah \n"), out);
        // The Sharpness 5 sword at $1.5M is under its $2M limit and has the required enchantment,
        // and the apple at $3M is under $3.5M.
        assertTrue(out.contains("Bought 1x Diamond Sword for $1.5M"), out);
        assertTrue(out.contains("Bought 1x Enchanted Golden Apple for $3M"), out);
        // The sword without Sharpness V is cheaper but not wanted.
        assertFalse(out.contains("for $1M"), out);
    }

    @Test
    void aConfirmationThatDoesNotMatchStopsTheSniper() throws Exception {
        String out = snipe("""
                {"money": 20000000, "listings": [
                  {"item": "minecraft:ancient_debris", "price": 7000000, "dialogPrice": 7100000}]}""", null, "join", "tick 60");
        // The dialog shows $7.1M for a $7M lot, so the sniper stops instead of confirming.
        assertTrue(out.contains("[notice] Auction Sniper: Purchase confirmation does not match the item, quantity or price"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Disabled"), out);
        assertFalse(out.contains("bought"), out);
    }

    @Test
    void notEnoughMoneyRanksTheLotLast() throws Exception {
        String out = snipe("""
                {"money": 10000000, "listings": [
                  {"item": "minecraft:ancient_debris", "count": 2, "price": 15800000},
                  {"item": "minecraft:ancient_debris", "price": 7950000}]}""", null, "join", "tick 100");
        // The 2x lot at $7.9M each is tried first, but $15.8M exceeds the $10M balance, so the
        // server refuses. That lot then ranks last, and the $7.95M single, which fits, is bought.
        assertTrue(out.contains("[chat] You don't have enough money for this"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Not enough money for 2x Ancient Debris for $15.8M"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Bought 1x Ancient Debris for $7.95M"), out);
    }

    @Test
    void missedLotsAndWrongItemsAreReported() throws Exception {
        String out = snipe("""
                {"money": 20000000, "listings": [
                  {"item": "minecraft:ancient_debris", "price": 7000000, "sold": true},
                  {"item": "minecraft:ancient_debris", "price": 7500000, "gives": "minecraft:dirt"}]}""", null, "join", "tick 140");
        // A lot marked sold gives a missed notice, and a lot that delivers a different item is
        // reported with both the received and the wanted item.
        assertTrue(out.contains("[notice] Auction Sniper: Missed 1x Ancient Debris for $7M, already sold"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Bought the WRONG item: 1x Dirt, wanted 1x Ancient Debris for $7.5M"), out);
    }

    @Test
    void aFullInventoryClosesTheMenu() throws Exception {
        String out = snipe("""
                {"money": 20000000, "inventory": [{"item": "minecraft:cobblestone", "count": 64, "slots": 35}],
                 "listings": [{"item": "minecraft:ancient_debris", "price": 7000000},
                              {"item": "minecraft:ancient_debris", "price": 7200000}]}""", null, "join", "tick 100", "inv");
        // Thirty-five full cobblestone stacks leave room for only the first lot, so the $7.2M lot
        // is never bought. The last screen change after the purchase is to none.
        assertTrue(out.contains("Bought 1x Ancient Debris for $7M"), out);
        assertFalse(out.contains("for $7.2M"), out);
        assertTrue(out.lastIndexOf("[screen] none") > out.indexOf("Bought 1x"), out);
    }

    @Test
    void closingTheMenuStopsAndAWorldChangeReopensIt() throws Exception {
        String listings = """
                {"money": 20000000, "listings": [{"item": "minecraft:ancient_debris", "price": 9000000}]}""";
        String out = snipe(listings, null, "join", "tick 20", "join", "tick 20", "key ESCAPE", "tick 5");
        // The $9M lot is never bought, so the menu stays open. Each join sends the search again,
        // giving two, and Esc then closes the menu and disables the sniper.
        assertEquals(2, Host.count(out, "[auction server] /ah Ancient Debris"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Menu closed"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Disabled"), out);
    }

    @Test
    void thePanelPausesDisablesAndSetsTheDelay() throws Exception {
        String out = snipe("""
                {"money": 20000000, "listings": [{"item": "minecraft:ancient_debris", "price": 9000000},
                  {"item": "minecraft:ancient_debris", "price": 7000000, "afterReload": 1}]}""", null,
                "join", "tick 8", "click 313 38", "tick 60", "inv", "click 313 38", "tick 60", "inv",
                "click 348 67", "click 383 38");
        // The first inv line is printed after the paused 60 ticks, so all output before it belongs
        // to the paused span.
        String paused = out.substring(0, out.indexOf("[inv] money"));
        assertFalse(paused.contains("Bought"), out);
        // The second Pause click resumes, and the $7M lot that appears on the first reload is
        // bought.
        assertTrue(out.contains("[notice] Auction Sniper: Bought 1x Ancient Debris for $7M"), out);
        assertTrue(out.contains("[notice] Auction Sniper: Disabled"), out);
        // The track click at 348 67 leaves the delay at [0,175], read from the file after the run
        // has ended.
        assertEquals("[0,175]", com.google.gson.JsonParser.parseString(Files.readString(game.resolve("config/donuthax/config.json")))
                .getAsJsonObject().getAsJsonObject("Auction Sniper").get("Refresh Delay").toString(), out);
    }
}
