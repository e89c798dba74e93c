// Stand-in for Minecraft 1.21.11's ItemStack (class_1799): an item, a count and data components (lore, enchantments);
// empty when the item is air or the count is not positive.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int maxCount() {
        return method_7909().maxCount();
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    /**
     * Only components set on this stack answer here, otherwise null; in Minecraft the item's
     * default components answer too.
     */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(class_9331<T> type, T value) {
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<T> type) {
        return (T) components.remove(type);
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 split(int amount) {
        class_1799 part = method_7972();
        int taken = Math.min(amount, method_7947());
        part.count = taken;
        count -= taken;
        return part;
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        return method_31577(a, b) && a.method_7947() == b.method_7947();
    }
}
