// Stand-in for Minecraft 1.21.11's client (class_310): the singleton with its window, keyboard, mouse, options, world,
// player and open screen; setScreen, the task queue, the tick (method_1574) and the frame (method_1523) that
// MixinMinecraftClient hooks, the resource reload with its overlay, joining and leaving a world, start and stop.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

public class class_310 implements Executor {
    private static class_310 instance;
    private static final String[] FIRE_SPRITES = {"fire_0", "fire_1", "soul_fire_0", "soul_fire_1"};
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1041 window = new class_1041();
    public final File field_1697;
    public final class_315 field_1690 = new class_315();
    public final class_309 field_1774;
    public final class_312 field_1729;
    public final class_4603 standinOverlay = new class_4603();
    /** Chat lines in the order they arrived (chat packets and the player's own messages). */
    public final List<class_2561> standinChat = new ArrayList<>();
    public class_638 field_1687;
    public class_746 field_1724;
    public class_636 field_1761;
    public class_437 field_1755;
    private class_4071 overlay;
    private CompletableFuture<Void> reload;

    public class_310(File runDirectory) {
        instance = this;
        field_1697 = runDirectory;
        field_1774 = new class_309(this);
        field_1729 = new class_312(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_4071 method_18506() {
        return overlay;
    }

    boolean isOnThread() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void execute(Runnable task) {
        // Always queued in this stub, even from the client thread, while Minecraft's executor runs
        // a task at once when called on its own thread outside a running task.
        tasks.add(task);
    }

    /** With no world, null means the title screen. */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        if (field_1755 != null) field_1755.standinRemove();
        field_1755 = screen;
        if (screen != null) {
            field_1729.method_1610();
            screen.method_25423(window.method_4486(), window.method_4502());
        } else {
            field_1729.method_1612();
        }
    }

    /** After the window's size or GUI scale changed: the open screen is laid out again at the new scaled size. */
    public void standinResized() {
        if (field_1755 != null) field_1755.method_25423(window.method_4486(), window.method_4502());
    }

    /** Starts a resource reload: the loading overlay shows until the next frame, which loads the sprites. */
    public CompletableFuture<Void> method_1521() {
        if (reload == null) {
            reload = new CompletableFuture<>();
            overlay = new class_4071();
        }
        return reload;
    }

    private void finishReload() {
        for (String name : FIRE_SPRITES) {
            class_1011 image = new class_1011(16, 16 * 32, true);
            for (int y = 0; y < image.method_4323(); y++)
                for (int x = 0; x < 16; x++) image.method_61941(x, y, 0xFF000000 | (name.startsWith("soul") ? 0x33CCFF : 0xFF8C1A));
            new class_7764(class_2960.method_60655("minecraft", "block/" + name), new class_7771(16, 16), image,
                    Optional.empty(), List.of(), Optional.empty());
        }
        overlay = null;
        CompletableFuture<Void> done = reload;
        reload = null;
        done.complete(null);
    }

    private void runTasks() {
        // The reload completes on the next run of tasks here, while Minecraft completes it only
        // once resource loading finishes.
        if (reload != null) finishReload();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /**
     * Only END_CLIENT_TICK fires in this stub, while under Fabric, Minecraft's tick also fires
     * START_CLIENT_TICK at its start.
     */
    public void method_1574() {
        runTasks();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1724 != null) field_1724.method_5773();
        standinOverlay.method_70937();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: queued tasks, one tick when asked, then the HUD (in a world) and the open screen. */
    public void method_1523(boolean tick) {
        runTasks();
        if (tick) method_1574();
        class_332 context = new class_332(this);
        if (field_1687 != null && !field_1690.field_1842) {
            standinOverlay.method_70939(new class_4587(), 0F, window.method_4486(), window.method_4502());
            HudElementRegistry.render(context, new class_9779(0F));
        }
        if (field_1755 != null) field_1755.standinRender(context, (int) field_1729.guiX(), (int) field_1729.guiY(), 0F);
    }

    /** An attack with nothing under the crosshair (the stand-in world has no blocks or entities) hits nothing. */
    private boolean method_1536() {
        return false;
    }

    /** Using an item at nothing: the stand-in world has nothing for it to act on. */
    private void method_1583() {
    }

    void addMessage(class_2561 message, boolean overlay) {
        if (!overlay) standinChat.add(message);
    }

    /** After the mods have initialised: the first resource reload starts, the title screen opens, CLIENT_STARTED fires. */
    public void standinStart() {
        method_1521();
        method_1507(null);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
    }

    /** Closing: CLIENT_STOPPING fires, the world is left and the open screen removed; the caller then exits the JVM. */
    public void standinStop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        leaveWorld();
        if (field_1755 != null) field_1755.standinRemove();
        field_1755 = null;
    }

    /** Joins a new world (a second join is a world change on the same connection); returns the connection. */
    public class_2535 standinJoin() {
        class_634 handler = field_1724 != null ? field_1724.field_3944 : new class_634(this, new class_2535());
        if (field_1724 != null) field_1724.removed = true;
        field_1687 = new class_638();
        field_1724 = new class_746(this, handler);
        field_1761 = new class_636(handler);
        method_1507(null);
        return handler.connection;
    }

    /** Leaves the world: the player is removed and the title screen opens. */
    public void standinLeave() {
        leaveWorld();
        method_1507(null);
    }

    private void leaveWorld() {
        if (field_1724 != null) {
            field_1724.removed = true;
            field_1724.field_3944.connection.standinServer = null;
        }
        field_1687 = null;
        field_1724 = null;
        field_1761 = null;
    }
}
