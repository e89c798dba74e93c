// Stand-in for the player at Minecraft's window: reads one command a line from standard input and gives it to the
// stand-in client as the window's key, character, cursor, button and wheel callbacks would, lets game time pass at
// 20 ticks a second, and prints what the blank renderer cannot show: screen changes with their titles, chat lines
// and, on request, the open screen's contents and the inventory. The commands are listed in USAGE.
package standin.console;

import net.minecraft.class_11417;
import net.minecraft.class_11419;
import net.minecraft.class_11432;
import net.minecraft.class_11434;
import net.minecraft.class_11435;
import net.minecraft.class_11473;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11910;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import standin.server.AuctionServer;
import standin.server.LicenseServer;
import standin.server.UpdateServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Console {
    static final String USAGE = """
        key [MODS+]KEY          press and release a key: GLFW name or code (RIGHT_CONTROL, ESCAPE, ENTER, A, 1, 345)
        type TEXT               type TEXT (per character: key press, the character, key release)
        clip TEXT               put TEXT on the clipboard (paste it with: key ctrl+V)
        move X Y                move the mouse to GUI coordinates X Y
        click X Y [MODS+]BTN    press and release a mouse button at X Y (BTN: left (default), right, middle)
        press X Y [MODS+]BTN    move to X Y and press a button
        release X Y [MODS+]BTN  move to X Y and let go of a button
        drag X1 Y1 X2 Y2 [BTN]  press at X1 Y1, move to X2 Y2, let go
        scroll X Y N            turn the wheel N steps at X Y (positive: up)
        slot N [MODS+]BTN       click slot N of the open menu
        tick [N]                let N ticks pass (default 1): 20 a second, a frame after each
        join                    join a world (again: change worlds)
        leave                   leave the world
        chat TEXT               send a chat message, or a command when TEXT starts with /
        screen                  print the open screen: title, buttons, slots, dialog
        inv                     print the inventory and money
        (the mod's notices are printed as they appear: [notice] Title: text)
        quit                    close the game (the end of the input does the same)
        MODS: shift, ctrl, alt, super, joined with +: key ctrl+V, click 40 60 shift+left""";
    private static final String OPTIONS = "Options: --listings FILE, --license-server PORT, --update-server DIR [--latest V] [--wrong-digest V] [--bad-signature]";
    private static final Map<String, Integer> KEYS = new HashMap<>();
    private final class_310 client;
    private final boolean auction;
    private class_437 shownScreen;
    private int shownChat;
    private final java.util.Set<Object> shownNotices = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private long nextTick;

    private Console(class_310 client, boolean auction) {
        this.client = client;
        this.auction = auction;
    }

    public static void run(Path gameDir, Runnable initMods, List<String> options) throws Exception {
        Path listings = null, releases = null;
        String latest = null, wrongDigest = null;
        boolean badSignature = false;
        for (int i = 0; i < options.size(); i++) {
            switch (options.get(i)) {
                case "--listings" -> listings = Path.of(value(options, ++i));
                case "--license-server" -> LicenseServer.start(Integer.parseInt(value(options, ++i)));
                case "--update-server" -> releases = Path.of(value(options, ++i));
                case "--latest" -> latest = value(options, ++i);
                case "--wrong-digest" -> wrongDigest = value(options, ++i);
                case "--bad-signature" -> badSignature = true;
                default -> usage("Unknown option " + options.get(i));
            }
        }
        if (listings != null) AuctionServer.start(listings);
        if (releases != null) {
            // The update check reaches https://updates.example: point the name at this machine and trust the certificate.
            Path state = gameDir.resolve("update-server");
            System.setProperty("jdk.net.hosts.file", state.resolve("hosts").toString());
            System.setProperty("javax.net.ssl.trustStore", state.resolve("trust.p12").toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            UpdateServer.start(state, releases, latest, wrongDigest, badSignature);
        }

        class_310 client = new class_310(gameDir.toFile());
        initMods.run();
        client.standinStart();
        Console console = new Console(client, listings != null);
        console.report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            String[] words = line.strip().split("\\s+", 2);
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            try {
                console.command(words[0], words.length > 1 ? words[1] : "");
            } catch (UsageException e) {
                System.out.println("[console] " + e.getMessage());
            }
        }
        client.standinStop();
        System.exit(0);
    }

    private static String value(List<String> options, int i) {
        if (i >= options.size()) usage(options.get(i - 1) + " needs a value");
        return options.get(i);
    }

    private static void usage(String problem) {
        System.err.println(problem + "\n" + OPTIONS);
        System.exit(2);
    }

    private void command(String name, String rest) {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        long window = client.method_22683().method_4490();
        class_312 mouse = client.field_1729;
        switch (name) {
            case "key" -> {
                int[] key = parse(arg(a, 0, null), true);
                key(key[0], key[1], 1);
                key(key[0], key[1], 0);
            }
            case "type" -> rest.codePoints().forEach(c -> {
                // Other characters arrive only as characters, and a capital sets the shift bit
                // with no Shift key event, unlike a real keyboard.
                int key = Character.isLetter(c) && c < 128 ? Character.toUpperCase(c) : c < 128 && " ',-./0123456789;=[\\]`".indexOf(c) >= 0 ? c : -1;
                int mods = Character.isUpperCase(c) ? 1 : 0;
                if (key != -1) key(key, mods, 1);
                client.field_1774.onChar(window, new class_11905(c, mods));
                if (key != -1) key(key, mods, 0);
            });
            case "clip" -> client.field_1774.method_1455(rest);
            case "move" -> mouse.moveTo(num(a, 0), num(a, 1));
            case "click", "press", "release" -> {
                mouse.moveTo(num(a, 0), num(a, 1));
                int[] button = parse(arg(a, 2, "left"), false);
                if (!name.equals("release")) mouse.onMouseButton(window, new class_11910(button[0], button[1]), 1);
                if (!name.equals("press")) mouse.onMouseButton(window, new class_11910(button[0], button[1]), 0);
            }
            case "drag" -> {
                int[] button = parse(arg(a, 4, "left"), false);
                mouse.moveTo(num(a, 0), num(a, 1));
                mouse.onMouseButton(window, new class_11910(button[0], button[1]), 1);
                mouse.moveTo(num(a, 2), num(a, 3));
                mouse.onMouseButton(window, new class_11910(button[0], button[1]), 0);
            }
            case "scroll" -> {
                mouse.moveTo(num(a, 0), num(a, 1));
                mouse.onMouseScroll(window, 0, num(a, 2));
            }
            case "slot" -> {
                if (!(client.field_1755 instanceof class_465<?> menu)) throw new UsageException("no menu is open");
                List<class_1735> slots = menu.method_17577().field_7761;
                int index = (int) num(a, 0);
                if (index < 0 || index >= slots.size()) throw new UsageException("the menu has slots 0 to " + (slots.size() - 1));
                command("click", slotX(menu, slots.get(index)) + " " + slotY(menu, slots.get(index)) + " " + arg(a, 1, "left"));
                return;
            }
            case "tick" -> {
                for (int i = a.length > 0 ? (int) num(a, 0) : 1; i > 0; i--) {
                    long wait = nextTick - System.nanoTime();
                    if (wait > 0) sleep(wait);
                    nextTick = Math.max(nextTick, System.nanoTime()) + 50_000_000L;
                    client.method_1523(true);
                    report();
                }
                return;
            }
            case "join" -> {
                var connection = client.standinJoin();
                if (auction) AuctionServer.join(connection);
            }
            case "leave" -> client.standinLeave();
            case "chat" -> {
                if (client.field_1724 == null) throw new UsageException("not in a world");
                if (rest.startsWith("/")) client.field_1724.field_3944.method_45730(rest.substring(1));
                else client.field_1724.field_3944.method_45729(rest);
            }
            case "screen" -> {
                printScreen();
                return;
            }
            case "inv" -> {
                printInventory();
                return;
            }
            default -> throw new UsageException("unknown command " + name + "\n" + USAGE);
        }
        client.method_1523(false);
        report();
    }

    private void key(int key, int mods, int action) {
        // The scancode is always zero, where the window's real key callback passes the key's
        // platform scancode.
        client.field_1774.method_22678(client.method_22683().method_4490(), action, new class_11908(key, 0, mods));
    }

    // Prints a screen change and the chat lines that came since the last report.
    private void report() {
        if (client.field_1755 != shownScreen) {
            shownScreen = client.field_1755;
            System.out.println("[screen] " + (shownScreen == null ? "none" : name(shownScreen)));
        }
        for (; shownChat < client.standinChat.size(); shownChat++) System.out.println("[chat] " + client.standinChat.get(shownChat).getString());
        reportNotices();
    }

    // The mod draws its notices on the HUD with its own font, which the blank renderer can't show, so the ones it is
    // showing are read from its notification manager and printed once each.
    private void reportNotices() {
        try {
            Object manager = Class.forName("dev.mivavo.DonutHax", false, client.getClass().getClassLoader()).getField("notificationManager").get(null);
            Field active = manager.getClass().getDeclaredField("active");
            active.setAccessible(true);
            for (Object notice : (List<?>) active.get(manager)) {
                if (!shownNotices.add(notice)) continue;
                Field title = notice.getClass().getDeclaredField("title"), text = notice.getClass().getDeclaredField("text");
                title.setAccessible(true);
                text.setAccessible(true);
                System.out.println("[notice] " + title.get(notice) + ": " + text.get(notice));
            }
        } catch (ReflectiveOperationException | NullPointerException notLoaded) {
            // No mod, or its notification manager isn't there yet.
        }
    }

    private void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + name(screen) + " size " + screen.field_22789 + "x" + screen.field_22790);
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_4185 b) {
                System.out.println("  button \"" + b.method_25369().getString() + "\" at " + (b.method_46426() + b.method_25368() / 2) + " "
                    + (b.method_46427() + b.method_25364() / 2) + (b.field_22763 ? "" : " (inactive)"));
            }
        }
        if (screen instanceof class_465<?> menu) {
            List<class_1735> slots = menu.method_17577().field_7761;
            for (int i = 0; i < slots.size(); i++) {
                class_1799 stack = slots.get(i).method_7677();
                if (!stack.method_7960()) System.out.println("  slot " + i + " at " + slotX(menu, slots.get(i)) + " " + slotY(menu, slots.get(i)) + ": " + describe(stack));
            }
        }
        if (screen instanceof class_11473<?> dialogScreen) {
            class_11417 common = dialog(dialogScreen).comp_4305();
            for (class_11432 body : common.comp_4304()) {
                if (body instanceof class_11434 item) {
                    System.out.println("  item " + describe(item.comp_4324()) + item.comp_4325().map(t -> " " + t.comp_4330().getString()).orElse(""));
                } else if (body instanceof class_11435 text) System.out.println("  text " + text.comp_4330().getString());
            }
        }
    }

    private void printInventory() {
        if (client.field_1724 == null) throw new UsageException("not in a world");
        class_1661 inventory = client.field_1724.method_31548();
        boolean empty = true;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) continue;
            System.out.println("[inv] " + i + ": " + describe(stack));
            empty = false;
        }
        if (empty) System.out.println("[inv] empty");
        if (auction) System.out.println("[inv] money " + AuctionServer.money());
    }

    private static String name(class_437 screen) {
        return screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"";
    }

    // id xcount "name", then the enchantments and the lore lines, as the item's tooltip shows them.
    private static String describe(class_1799 stack) {
        StringBuilder out = new StringBuilder(class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947()
            + " \"" + stack.method_7909().method_63680().getString() + "\"");
        class_9304 enchantments = stack.method_58694(class_9334.ENCHANTMENTS);
        if (enchantments != null) enchantments.method_57539().forEach(e -> out.append(" | ").append(e.getKey().method_40230().orElseThrow().method_29177()).append(' ').append(e.getIntValue()));
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        // A lore line's colour is printed too: menus mark the chosen option by colour.
        if (lore != null) lore.comp_2400().forEach(line -> out.append(" | ").append(line.getString())
            .append(line.method_10866().method_10973() == null ? "" : String.format(" (#%06x)", line.method_10866().method_10973().method_27716())));
        return out.toString();
    }

    private static int slotX(class_465<?> menu, class_1735 slot) {
        return menu.left + slot.field_7873 + 8;
    }

    private static int slotY(class_465<?> menu, class_1735 slot) {
        return menu.top + slot.field_7872 + 8;
    }

    // The dialog a dialog screen shows is in its protected field, as in the real client.
    private static class_11419 dialog(class_11473<?> screen) {
        try {
            Field field = class_11473.class.getDeclaredField("field_60761");
            field.setAccessible(true);
            return (class_11419) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // "[MODS+]NAME" -> {code, modifier bits}; a key is a GLFW key name or code, a button left, right, middle or a number.
    private static int[] parse(String text, boolean key) {
        String[] parts = text.toUpperCase(Locale.ROOT).split("\\+");
        int mods = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            int bit = switch (parts[i]) {
                case "SHIFT" -> 1;
                case "CTRL", "CONTROL" -> 2;
                case "ALT" -> 4;
                case "SUPER" -> 8;
                default -> throw new UsageException("unknown modifier " + parts[i]);
            };
            mods |= bit;
        }
        String last = parts[parts.length - 1];
        Integer code = key ? keys().get("GLFW_KEY_" + last) : switch (last) {
            case "LEFT" -> 0;
            case "RIGHT" -> 1;
            case "MIDDLE" -> 2;
            default -> null;
        };
        try {
            return new int[] {code != null ? code : Integer.parseInt(last), mods};
        } catch (NumberFormatException e) {
            throw new UsageException("unknown " + (key ? "key " : "button ") + last);
        }
    }

    // The GLFW_KEY_ constants, read from LWJGL's GLFW class file so the native library is not loaded for it.
    private static Map<String, Integer> keys() {
        if (KEYS.isEmpty()) {
            try (InputStream in = Console.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                        if (name.startsWith("GLFW_KEY_") && value instanceof Integer code) KEYS.put(name, code);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return KEYS;
    }

    private static String arg(String[] args, int index, String fallback) {
        if (index < args.length) return args[index];
        if (fallback == null) throw new UsageException("missing argument; commands:\n" + USAGE);
        return fallback;
    }

    private static double num(String[] args, int index) {
        try {
            return Double.parseDouble(arg(args, index, null));
        } catch (NumberFormatException e) {
            throw new UsageException("not a number: " + args[index]);
        }
    }

    private static void sleep(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000, (int) (nanos % 1_000_000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final class UsageException extends RuntimeException {
        UsageException(String message) {
            super(message);
        }
    }
}
