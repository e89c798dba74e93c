// Stand-in for Fabric API's ScreenMouseEvents: a screen's allow events, asked before the screen gets a click, a drag or
// a release; the first listener that answers false keeps it from the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    /**
     * Fabric adds before and after events for each of these, plus scroll events; this stub has
     * only these three allow events.
     */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return screen.standinEvents.allowClick;
    }

    public static Event<AllowMouseDrag> allowMouseDrag(class_437 screen) {
        return screen.standinEvents.allowDrag;
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return screen.standinEvents.allowRelease;
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, class_11909 click);
    }

    @FunctionalInterface
    public interface AllowMouseDrag {
        boolean allowMouseDrag(class_437 screen, class_11909 click, double horizontalAmount, double verticalAmount);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, class_11909 click);
    }
}
