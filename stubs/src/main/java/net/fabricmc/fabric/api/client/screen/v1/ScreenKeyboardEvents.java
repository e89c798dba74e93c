// Stand-in for Fabric API's ScreenKeyboardEvents: a screen's allowKeyPress event, asked before the screen gets a key
// press; the first listener that answers false keeps it from the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11908;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    /**
     * Fabric also has before and after key press and key release events.
     */
    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return screen.standinEvents.allowKey;
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, class_11908 input);
    }
}
