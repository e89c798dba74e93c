/*
 * Reuses the per-item price map as an ordered list of keys, and adds a static test that compares
 * method_9503's result against class_2246.field_10124.
 */
package dev.mivavo.module.settings;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;

public class BlockListSetting extends ItemPriceSetting {
    public BlockListSetting(String name, String description, List<class_1792> defaultValue) {
        super(name, description, asMap(defaultValue));
    }

    private static Map<class_1792, Long> asMap(List<class_1792> items) {
        Map<class_1792, Long> map = new java.util.LinkedHashMap<>();
        // Price 1 is a placeholder; the parent's fromJson drops entries priced at or below zero,
        // so a 0 would vanish on reload.
        items.forEach(item -> map.put(item, 1L));
        return map;
    }

    public List<class_1792> items() {
        // The copy keeps the insertion order of the backing LinkedHashMap and is immutable, so
        // callers can't edit the setting through it.
        return java.util.List.copyOf(getValue().keySet());
    }

    public static boolean isBlock(class_1792 item) {
        return class_2248.method_9503(item) != class_2246.field_10124;
    }
}
