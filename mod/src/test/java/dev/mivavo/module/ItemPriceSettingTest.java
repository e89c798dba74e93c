/*
 * Tests ItemPriceSetting's price parsing and formatting, and its reading of wanted-item text.
 */
package dev.mivavo.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.mivavo.module.settings.ItemPriceSetting;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ItemPriceSettingTest {
    @Test
    void parsesPrices() {
        // The $ and the commas drop out: 1250.5 × 1000 = 1,250,500, and 1.2345 × 1000 = 1234.5,
        // which keeps 1234.
        assertEquals(1_250_500, ItemPriceSetting.parsePrice("$1,250.5k"));
        assertEquals(1_234, ItemPriceSetting.parsePrice("1.2345K"));
        assertEquals(2_000_000_000_000L, ItemPriceSetting.parsePrice(" 2t "));
        // 0.0001k is 0.1, which yields no positive whole price; 99999999999t is about 1e23, past
        // the long range; both give -1.
        assertEquals(-1, ItemPriceSetting.parsePrice("0.0001k"));
        assertEquals(-1, ItemPriceSetting.parsePrice("1.5 million"));
        assertEquals(-1, ItemPriceSetting.parsePrice("99999999999t"));
    }

    @Test
    void formatsPrices() {
        assertEquals("$999", ItemPriceSetting.formatPrice(999));
        // 1,234,567 shows as 1.234M, cut rather than rounded; trailing zeros drop, as in 1.5K and
        // 32B.
        assertEquals("$1.234M", ItemPriceSetting.formatPrice(1_234_567));
        assertEquals("$1.5K", ItemPriceSetting.formatPrice(1_500));
        assertEquals("$32B", ItemPriceSetting.formatPrice(32_000_000_000L));
    }

    @Test
    void parsesWantedEnchants() {
        // The price comes first, then enchant names with roman levels; "no" sets level 0, and ids
        // gain the minecraft: prefix.
        ItemPriceSetting.Wanted wanted = ItemPriceSetting.parseWanted("1.5m sharpness v no mending");
        assertEquals(1_500_000, wanted.price());
        assertEquals(Map.of("minecraft:sharpness", 5, "minecraft:mending", 0), wanted.enchants());
        // A missing level counts as 1; commas separate like spaces.
        assertEquals(Map.of("minecraft:efficiency", 1, "minecraft:fire_protection", 4),
                ItemPriceSetting.parseWanted("2k efficiency, fire protection iv").enchants());
        assertNull(ItemPriceSetting.parseWanted("2k sharpnes"));
        assertNull(ItemPriceSetting.parseWanted("free sharpness"));
    }
}
