// Stand-in for the game server's auction house (/ah), the server AuctionSniper is made for: listings, the player's
// money and inventory come from a JSON file (see stubs/listings-example.json); every reply reaches the client as
// packets through its ClientConnection (class_2535), from the server's own thread as the network would deliver them.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatMessageC2SPacket;
import net.minecraft.CustomClickActionC2SPacket;
import net.minecraft.ServerPlayPacketListener;
import net.minecraft.ShowDialogS2CPacket;
import net.minecraft.class_11417;
import net.minecraft.class_11418;
import net.minecraft.class_11434;
import net.minecraft.class_11435;
import net.minecraft.class_11519;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2596;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_2813;
import net.minecraft.class_2815;
import net.minecraft.class_2868;
import net.minecraft.class_2960;
import net.minecraft.class_3944;
import net.minecraft.class_7439;
import net.minecraft.class_7472;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AuctionServer implements ServerPlayPacketListener {
    private static final String[] SORTS = {"Lowest Price", "Highest Price", "Recently Listed", "Last Listed"};
    private static final List<Comparator<Listing>> ORDERS = List.of(Comparator.comparingLong(Listing::price),
            Comparator.comparingLong(Listing::price).reversed(), Comparator.comparingInt(Listing::age).reversed(),
            Comparator.comparingInt(Listing::age));
    private static final class_2960 YES = class_2960.method_60655("auction", "yes"), NO = class_2960.method_60655("auction", "no");
    private static AuctionServer server;

    // age: when it was listed (the reload after which it shows, then its place in the file); the dialog* fields make
    // the confirmation show another price or item or more Yes buttons, gives a different item delivered, sold a lot
    // someone else already bought.
    private record Listing(class_1799 stack, long price, int afterReload, int age, boolean sold, class_1792 gives,
                           long dialogPrice, class_1792 dialogItem, int dialogYes) {}

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "auction server");
        t.setDaemon(true);
        return t;
    });
    private final List<Listing> listings = new ArrayList<>();
    private final class_1661 inventory = new class_1661();
    private volatile long money;
    private class_2535 connection;
    private int syncId, openId = -1, revision, sort, reloads;
    private String search = "";
    private List<Listing> page = List.of();
    private Listing pending;

    /** Reads the listings file; the server then waits for the client's connection (join). */
    public static void start(Path file) throws IOException {
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        server = new AuctionServer();
        server.money = json.get("money").getAsLong();
        if (json.has("inventory")) for (JsonElement e : json.getAsJsonArray("inventory")) {
            JsonObject o = e.getAsJsonObject();
            for (int n = o.has("slots") ? o.get("slots").getAsInt() : 1; n > 0; n--) server.inventory.insert(stack(o));
        }
        for (JsonElement e : json.getAsJsonArray("listings")) {
            JsonObject o = e.getAsJsonObject();
            long price = o.get("price").getAsLong();
            int after = o.has("afterReload") ? o.get("afterReload").getAsInt() : 0;
            server.listings.add(new Listing(stack(o), price, after, after * 10_000 + server.listings.size(),
                    o.has("sold") && o.get("sold").getAsBoolean(), o.has("gives") ? item(o.get("gives").getAsString()) : null,
                    o.has("dialogPrice") ? o.get("dialogPrice").getAsLong() : price,
                    o.has("dialogItem") ? item(o.get("dialogItem").getAsString()) : null,
                    o.has("dialogYes") ? o.get("dialogYes").getAsInt() : 1));
        }
    }

    /** The player joined a world on this connection: link it and send the player's inventory. */
    public static void join(class_2535 connection) {
        AuctionServer s = server;
        s.thread.execute(() -> {
            s.connection = connection;
            s.openId = -1;
            s.pending = null;
            for (int i = 0; i < 36; i++) s.send(new class_2653(-2, 0, i, s.inventory.method_5438(i)));
        });
        connection.standinServer = packet -> s.thread.execute(() -> s.receive(packet));
    }

    public static long money() {
        return server == null ? -1 : server.money;
    }

    @SuppressWarnings("unchecked")
    private void receive(class_2596<?> packet) {
        ((class_2596<ServerPlayPacketListener>) packet).apply(this);
    }

    private void send(class_2596<?> packet) {
        connection.method_10770(null, packet);
    }

    private static class_1792 item(String id) {
        class_2960 key = class_2960.method_12829(id);
        if (key == null || !class_7923.field_41178.method_10250(key)) throw new IllegalArgumentException("Unknown item: " + id);
        return class_7923.field_41178.method_63535(key);
    }

    private static class_1799 stack(JsonObject o) {
        class_1799 stack = new class_1799(item(o.get("item").getAsString()), o.has("count") ? o.get("count").getAsInt() : 1);
        if (o.has("enchantments")) {
            class_9304 enchantments = class_9304.EMPTY;
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("enchantments").entrySet()) {
                class_2960 key = class_2960.method_12829(e.getKey());
                if (key == null || !class_1887.REGISTRY.method_10250(key)) throw new IllegalArgumentException("Unknown enchantment: " + e.getKey());
                enchantments = enchantments.with(class_1887.REGISTRY.entry(key), e.getValue().getAsInt());
            }
            stack.set(class_9334.ENCHANTMENTS, enchantments);
        }
        return stack;
    }

    private static class_2561 text(String s, int rgb) {
        return class_2561.method_43470(s).method_10862(class_2583.field_24360.withColor(rgb));
    }

    /** "$1.5M" when at most two decimals say it exactly, else "$1,234,567". */
    private static String price(long price) {
        for (int shift = 9; shift >= 3; shift -= 3) {
            BigDecimal scaled = BigDecimal.valueOf(price).movePointLeft(shift).stripTrailingZeros();
            if (price >= Math.pow(10, shift) && scaled.scale() <= 2) return "$" + scaled.toPlainString() + " KMB".charAt(shift / 3);
        }
        return String.format(Locale.ROOT, "$%,d", price);
    }

    private static String name(class_1792 item) {
        return item.method_63680().getString();
    }

    private static class_1799 withLore(class_1799 stack, class_2561... lines) {
        class_1799 copy = stack.method_7972();
        copy.set(class_9334.field_49632, new class_9290(List.of(lines)));
        return copy;
    }

    private class_1799 filter() {
        class_2561[] lore = new class_2561[SORTS.length + 1];
        for (int i = 0; i < SORTS.length; i++) lore[i] = text("• " + SORTS[i], i == sort ? 0xFFFFFF : 0x808080);
        lore[SORTS.length] = text("Click to change the sort", 0x808080);
        return withLore(new class_1799(item("hopper")), lore);
    }

    // The page as the current search, sort and reloads show it (kept for clicks), below it the player's inventory.
    private class_2649 contents() {
        page = listings.stream().filter(l -> l.afterReload <= reloads && name(l.stack.method_7909()).toLowerCase(Locale.ROOT)
                .contains(search)).sorted(ORDERS.get(sort)).limit(45).toList();
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i < 54; i++) stacks.add(i < page.size() ? withLore(page.get(i).stack, text(price(page.get(i).price), 0x55FF55))
                : i == 47 ? filter() : i == 49 ? withLore(new class_1799(item("anvil")), text("Click to refresh", 0x808080)) : class_1799.field_8037);
        for (int i = 9; i < 45; i++) stacks.add(inventory.method_5438(i % 36));
        return new class_2649(openId, ++revision, stacks, class_1799.field_8037);
    }

    private void open() {
        syncId = syncId % 100 + 1;
        openId = syncId;
        send(new class_3944(openId, 6, class_2561.method_43470("Auction House")));
        send(contents());
    }

    @Override
    public void onChatCommand(class_7472 packet) {
        String[] words = packet.comp_808().strip().split("\\s+", 2);
        if (!words[0].equalsIgnoreCase("ah")) return;
        search = words.length > 1 ? words[1].strip().toLowerCase(Locale.ROOT) : "";
        System.err.println("[auction server] /" + packet.comp_808());
        open();
    }

    @Override
    public void onClickSlot(class_2813 packet) {
        if (packet.syncId() != openId || openId < 0) return;
        int slot = packet.slot();
        if (slot == 47) {
            sort = (sort + 1) % SORTS.length;
            System.err.println("[auction server] sort: " + SORTS[sort]);
        }
        if (slot == 49) reloads++;
        send(contents()); // also undoes the click the client predicted
        if (slot == 49) send(new class_2653(openId, revision, 47, filter()));
        if (slot < 0 || slot >= page.size()) return;
        pending = page.get(slot);
        class_1799 shown = pending.dialogItem == null ? pending.stack : new class_1799(pending.dialogItem, pending.stack.method_7947());
        List<class_11519> actions = new ArrayList<>();
        for (int i = 0; i < pending.dialogYes; i++) actions.add(new class_11519(new class_11519.Button(text("Yes", 0x55FF55)), Optional.of(YES)));
        actions.add(new class_11519(new class_11519.Button(text("No", 0xFF5555)), Optional.of(NO)));
        send(new ShowDialogS2CPacket(new class_11418(new class_11417(class_2561.method_43470("Are you sure you want to buy this?"), List.of(),
                List.of(new class_11434(shown, Optional.of(new class_11435(text(price(pending.dialogPrice), 0x55FF55)))))), actions)));
    }

    @Override
    public void onCustomClickAction(CustomClickActionC2SPacket packet) {
        Listing lot = pending;
        pending = null;
        if (lot == null || !packet.id().equals(YES) && !packet.id().equals(NO)) return;
        if (packet.id().equals(YES)) buy(lot);
        open();
    }

    private void buy(Listing lot) {
        String what = lot.stack.method_7947() + "x " + name(lot.stack.method_7909()) + " for " + price(lot.price);
        if (!listings.contains(lot) || lot.sold) {
            listings.remove(lot);
            System.err.println("[auction server] " + what + ": already sold");
        } else if (money < lot.price) {
            System.err.println("[auction server] " + what + ": not enough money (" + money + ")");
            send(new class_7439(class_2561.method_43470("You don't have enough money for this"), false));
        } else {
            class_1799 delivered = lot.gives == null ? lot.stack : new class_1799(lot.gives, lot.stack.method_7947());
            List<class_1799> before = new ArrayList<>();
            for (int i = 0; i < 36; i++) before.add(inventory.method_5438(i).method_7972());
            if (!inventory.insert(delivered)) {
                send(new class_7439(class_2561.method_43470("Your inventory is full"), false));
                return;
            }
            money -= lot.price;
            listings.remove(lot);
            for (int i = 0; i < 36; i++)
                if (!class_1799.method_7973(before.get(i), inventory.method_5438(i))) send(new class_2653(-2, ++revision, i, inventory.method_5438(i)));
            System.err.println("[auction server] bought " + what + ", money left " + money);
        }
    }

    @Override
    public void onCloseHandledScreen(class_2815 packet) {
        if (packet.syncId() == openId) openId = -1;
    }

    @Override
    public void onChatMessage(ChatMessageC2SPacket packet) {}

    @Override
    public void onUpdateSelectedSlot(class_2868 packet) {}
}
