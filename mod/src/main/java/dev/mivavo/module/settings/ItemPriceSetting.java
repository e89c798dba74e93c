/*
 * Stores a price per class_1792 key, plus optional enchantment requirements kept in a separate
 * map, and parses and formats both. A static block loads the bundled English language table once
 * and builds from it a table that maps lowercase enchantment names to ids. parseWanted turns text
 * such as a price followed by enchantment phrases into a Wanted, and put stores it in both maps.
 * hasEnchants checks a stack against the stored requirements. toJson and fromJson round-trip both
 * maps. The requirement map is not part of the Setting value, so resetValue and fromJson clear it
 * along with the prices.
 */
package dev.mivavo.module.settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.InputStream;
import java.math.RoundingMode;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2477;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public class ItemPriceSetting extends Setting<Map<class_1792, Long>> {
    /**
     * Must match the whole cleaned string: a decimal number with at most one k/m/b/t suffix, so
     * "1.5m" matches but "1.5mk" or "1e6" do not.
     */
    private static final java.util.regex.Pattern PRICE = java.util.regex.Pattern.compile("(\\d+(?:\\.\\d+)?)([kmbt]?)");

    /**
     * Language key to English text, filled once by the static block from en_us.json.
     */
    private static final Map<String, String> ENGLISH = new java.util.HashMap<>();
    /**
     * Lowercase enchantment display name to its "minecraft:" id, built only from keys with exactly
     * one segment after "enchantment.minecraft.".
     */
    private static final Map<String, String> ENCHANT_IDS;

    public static String englishName(class_1792 item) {
        // Looks up the key returned by method_7876 in the English table and falls back to the text
        // of method_63680 when the key is absent.
        return ENGLISH.getOrDefault(item.method_7876(), item.method_63680().getString());
    }

    private static String enchantName(String id) {
        // Turns an id such as "minecraft:x" into the key "enchantment.minecraft.x"; ids with no
        // English entry come back unchanged.
        return ENGLISH.getOrDefault("enchantment." + id.replace(':', '.'), id);
    }

    /**
     * A positive price and a map from enchantment id to level, where level 0 means the enchantment
     * must be absent.
     */
    public record Wanted(long price, Map<String, Integer> enchants) {}

    public static Wanted parseWanted(String text) {
        // The first whitespace-separated token is the price; everything after it, if present, is
        // the enchantment phrase.
        String[] parts = text.strip().split("\\s+", 2);
        long price = parsePrice(parts[0]);
        if (price <= 0) return null;
        Map<String, Integer> enchants = new java.util.LinkedHashMap<>();
        java.util.List<String> words = parts.length < 2 ? java.util.List.of()
            : java.util.List.of(parts[1].toLowerCase(java.util.Locale.ROOT).replace(",", " ").strip().split("\\s+"));
        int i = 0;
        // An all-blank phrase splits into a single empty string, which the isEmpty check treats as
        // no enchantments.
        while (i < words.size() && !words.get(0).isEmpty()) {
            // A leading "no" or "without" makes the enchantment that follows a forbidden one.
            boolean without = words.get(i).equals("no") || words.get(i).equals("without");
            if (without) i++;
            String id = null;
            // Tries the longest name first, up to three words: for words a b c it tries "a b c",
            // then "a b", then "a", so a multi-word name wins over its one-word prefix.
            for (int n = Math.min(3, words.size() - i); n > 0 && id == null; n--) {
                id = ENCHANT_IDS.get(String.join(" ", words.subList(i, i + n)));
                if (id != null) i += n;
            }
            // Any unrecognised word fails the whole parse, including a stray level word or a
            // trailing "no", which leaves no words to match.
            if (id == null) return null;
            // Forbidden entries take no level word and are stored as 0.
            if (without) { enchants.put(id, 0); continue; }
            // The level word is optional and is consumed only when it parses; otherwise it is read
            // as the next name. For example, "5k a b" with single-word names a and b gives a at 1
            // and b at 1.
            int level = i < words.size() ? level(words.get(i)) : 0;
            if (level > 0) i++;
            enchants.put(id, Math.max(level, 1));
        }
        return new Wanted(price, enchants);
    }

    private static String enchantText(String id, int level) {
        // Level 0 renders as "No <name>", level 1 as the bare name, and higher levels as the name
        // plus the number, for example "<name> 3".
        return level == 0 ? "No " + enchantName(id) : enchantName(id) + (level > 1 ? " " + level : "");
    }

    private static int level(String word) {
        // Accepts roman numerals i to v or digits 1 to 10; any other word gives 0, which
        // parseWanted treats as not a level.
        int roman = java.util.List.of("i", "ii", "iii", "iv", "v").indexOf(word);
        if (roman >= 0) return roman + 1;
        return word.matches("[1-9]|10") ? Integer.parseInt(word) : 0;
    }
    static {
        // Reads en_us.json from the classpath of class_2477 and passes each key and value to
        // ENGLISH.put; an IOException aborts class initialisation.
        try (InputStream in = class_2477.class.getResourceAsStream("/assets/minecraft/lang/en_us.json")) {
            class_2477.method_29425(in, ENGLISH::put);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        ENCHANT_IDS = new java.util.HashMap<>();
        ENGLISH.forEach((key, name) -> {
            // 22 is the length of "enchantment.minecraft."; requiring no further dot skips nested
            // keys, so "enchantment.minecraft.x" maps its lowercased name to "minecraft:x".
            if (key.startsWith("enchantment.minecraft.") && key.indexOf('.', 22) < 0) {
                ENCHANT_IDS.put(name.toLowerCase(java.util.Locale.ROOT), "minecraft:" + key.substring(22));
            }
        });
    }

    /**
     * Holds an entry only for items with a non-empty requirement; put, remove, resetValue and
     * fromJson keep it in step with the price map.
     */
    private final Map<class_1792, Map<String, Integer>> enchants = new java.util.HashMap<>();
    /**
     * fromJson enforces this cap and isFull reports it; put does not check it.
     */
    private final int maxItems;

    public Map<String, Integer> enchants(class_1792 item) {
        return enchants.getOrDefault(item, Map.of());
    }

    public void put(class_1792 item, Wanted wanted) {
        // Overwrites any earlier price and requirements; an empty requirement set removes the side
        // entry, so toJson writes a plain number.
        getValue().put(item, wanted.price());
        if (wanted.enchants().isEmpty()) enchants.remove(item);
        else enchants.put(item, wanted.enchants());
    }

    public void remove(class_1792 item) {
        getValue().remove(item);
        enchants.remove(item);
    }

    public String enchantsText(class_1792 item) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        enchants(item).forEach((id, level) -> parts.add(enchantText(id, level)));
        return String.join(", ", parts);
    }

    public String wantedText(class_1792 item) {
        // Produces text in parseWanted's own syntax: the formatted price without "$", lowercased
        // (2500 becomes "2.5k"), then each enchantment lowercased, such as "no <name>". A missing
        // price gives "0".
        StringBuilder text = new StringBuilder(formatPrice(getValue().getOrDefault(item, 0L)).substring(1).toLowerCase(java.util.Locale.ROOT));
        enchants(item).forEach((id, level) -> text.append(' ').append(enchantText(id, level).toLowerCase(java.util.Locale.ROOT)));
        return text.toString();
    }

    public boolean hasEnchants(class_1799 stack) {
        Map<String, Integer> want = enchants(stack.method_7909());
        // Items with no stored requirements match any stack.
        if (want.isEmpty()) return true;
        Map<String, Integer> have = new java.util.HashMap<>();
        // Collects the stack's enchantment ids as strings from the keys that method_40230 yields;
        // entries with no key are skipped.
        for (Object2IntMap.Entry<class_6880<class_1887>> entry : class_1890.method_57532(stack).method_57539())
            entry.getKey().method_40230().ifPresent(key -> have.put(key.method_29177().toString(), entry.getIntValue()));
        for (Map.Entry<String, Integer> need : want.entrySet()) {
            int level = have.getOrDefault(need.getKey(), 0);
            // A 0 requirement fails if the enchantment is present at any level; otherwise the
            // stack needs at least the required level, so higher levels pass. Extra enchantments
            // on the stack are ignored.
            if (need.getValue() == 0 ? level > 0 : level < need.getValue()) return false;
        }
        return true;
    }

    public ItemPriceSetting(String name, String description, Map<class_1792, Long> defaultValue) {
        // With no cap given, the limit is Integer.MAX_VALUE.
        this(name, description, defaultValue, Integer.MAX_VALUE);
    }

    public ItemPriceSetting(String name, String description, Map<class_1792, Long> defaultValue, int maxItems) {
        super(name, description, defaultValue);
        this.maxItems = maxItems;
        // Field initialisers have run by this point, so enchants is non-null; this replaces the
        // default map that super stored with a fresh copy, so put and remove never change the
        // default.
        resetValue();
    }

    public boolean isFull() { return getValue().size() >= maxItems; }

    @Override
    public void resetValue() {
        setValue(new java.util.LinkedHashMap<>(getDefaultValue()));
        enchants.clear();
    }

    public JsonObject toJson() {
        // Each key is written as its registry id from field_41178; entries without requirements
        // become bare numbers, and the rest become objects with "price" and "enchants", which
        // fromJson reads back.
        JsonObject json = new JsonObject();
        getValue().forEach((item, price) -> {
            String id = class_7923.field_41178.method_10221(item).toString();
            if (enchants(item).isEmpty()) { json.addProperty(id, price); return; }
            JsonObject entry = new JsonObject();
            JsonObject wanted = new JsonObject();
            enchants(item).forEach(wanted::addProperty);
            entry.addProperty("price", price);
            entry.add("enchants", wanted);
            json.add(id, entry);
        });
        return json;
    }

    public void fromJson(JsonObject json) {
        Map<class_1792, Long> items = new java.util.LinkedHashMap<>();
        enchants.clear();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            class_2960 id = class_2960.method_12829(entry.getKey());
            JsonElement value = entry.getValue();
            // Accepts both forms that toJson writes: a bare number, or an object with a "price"
            // field.
            JsonElement price = value.isJsonObject() ? value.getAsJsonObject().get("price") : value;
            // Unparsable or unregistered ids, entries beyond maxItems (counting only accepted
            // ones) and missing, non-numeric or non-positive prices are dropped silently.
            if (id == null || !class_7923.field_41178.method_10250(id) || items.size() >= maxItems || price == null || !price.isJsonPrimitive() || !price.getAsJsonPrimitive().isNumber() || price.getAsLong() <= 0) continue;
            class_1792 item = class_7923.field_41178.method_63535(id);
            items.put(item, price.getAsLong());
            JsonElement wanted = value.isJsonObject() ? value.getAsJsonObject().get("enchants") : null;
            if (wanted == null || !wanted.isJsonObject()) continue;
            Map<String, Integer> levels = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : wanted.getAsJsonObject().entrySet()) {
                // Keeps only ids present in the enchantment table; negative levels clamp to 0,
                // which means forbidden.
                if (!ENCHANT_IDS.containsValue(e.getKey()) || !e.getValue().isJsonPrimitive() || !e.getValue().getAsJsonPrimitive().isNumber()) continue;
                levels.put(e.getKey(), Math.max(0, e.getValue().getAsInt()));
            }
            // An object whose enchantments are all invalid loads as a plain price.
            if (!levels.isEmpty()) enchants.put(item, levels);
        }
        setValue(items);
    }

    /**
     * Returns whole units, or -1 for text that doesn't match, rounds to zero, or overflows a long.
     */
    public static long parsePrice(String text) {
        String clean = text.toLowerCase(java.util.Locale.ROOT).replace("$", "").replace(",", "").strip();
        java.util.regex.Matcher m = PRICE.matcher(clean);
        if (!m.matches()) return -1;
        int shift = switch (m.group(2)) {
            case "k" -> 3;
            case "m" -> 6;
            case "b" -> 9;
            case "t" -> 12;
            default -> 0;
        };
        try {
            // BigDecimal avoids binary rounding: "2.5k" becomes 2.5 shifted 3 places, giving 2500.
            // Fractions truncate, so "0.5" gives 0 and then -1, and longValueExact throws on
            // overflow, which is caught below.
            long price = new java.math.BigDecimal(m.group(1))
                .movePointRight(shift)
                .setScale(0, RoundingMode.DOWN)
                .longValueExact();
            return price > 0 ? price : -1;
        } catch (ArithmeticException e) {
            return -1;
        }
    }

    /**
     * Truncates to at most three decimals: 1234567 uses shift 6, giving 1.234 and "$1.234M";
     * 1000000 strips to "$1M". Values below 1000 are shown as is, and everything from 10^12 upward
     * stays in T.
     */
    public static String formatPrice(long price) {
        if (price < 1_000) return "$" + price;

        int shift = price < 1_000_000 ? 3 : price < 1_000_000_000 ? 6 : price < 1_000_000_000_000L ? 9 : 12;
        String suffix = switch (shift) {
            case 3 -> "K";
            case 6 -> "M";
            case 9 -> "B";
            default -> "T";
        };
        java.math.BigDecimal scaled = java.math.BigDecimal.valueOf(price)
            .movePointLeft(shift)
            .setScale(3, RoundingMode.DOWN)
            .stripTrailingZeros();
        return "$" + scaled.toPlainString() + suffix;
    }
}
