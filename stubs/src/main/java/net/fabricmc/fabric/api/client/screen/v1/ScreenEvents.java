// Stand-in for Fabric API's ScreenEvents: AFTER_INIT for every screen, and a screen's own remove and afterRender events,
// which class_437 holds and renews on each init.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    /**
     * Fabric also has BEFORE_INIT and per-screen beforeRender, beforeTick and afterTick events,
     * which this stub leaves out.
     */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height);
    });

    private ScreenEvents() {}

    public static Event<Remove> remove(class_437 screen) {
        return screen.standinEvents.remove;
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        return screen.standinEvents.afterRender;
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(class_437 screen);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
