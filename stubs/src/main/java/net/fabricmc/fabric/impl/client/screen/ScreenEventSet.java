// Stand-in for Fabric API's per-screen event storage: the events one screen carries; a screen gets a fresh set on each
// init, so listeners registered for an earlier init do not pile up.
package net.fabricmc.fabric.impl.client.screen;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;

public final class ScreenEventSet {
    public final Event<ScreenEvents.Remove> remove = new Event<>(listeners -> screen -> {
        for (ScreenEvents.Remove listener : listeners) listener.onRemove(screen);
    });
    public final Event<ScreenEvents.AfterRender> afterRender = new Event<>(listeners -> (screen, g, x, y, delta) -> {
        for (ScreenEvents.AfterRender listener : listeners) listener.afterRender(screen, g, x, y, delta);
    });
    public final Event<ScreenMouseEvents.AllowMouseClick> allowClick = new Event<>(listeners -> (screen, click) -> {
        for (ScreenMouseEvents.AllowMouseClick listener : listeners) if (!listener.allowMouseClick(screen, click)) return false;
        return true;
    });
    public final Event<ScreenMouseEvents.AllowMouseDrag> allowDrag = new Event<>(listeners -> (screen, click, dx, dy) -> {
        for (ScreenMouseEvents.AllowMouseDrag listener : listeners) if (!listener.allowMouseDrag(screen, click, dx, dy)) return false;
        return true;
    });
    public final Event<ScreenMouseEvents.AllowMouseRelease> allowRelease = new Event<>(listeners -> (screen, click) -> {
        for (ScreenMouseEvents.AllowMouseRelease listener : listeners) if (!listener.allowMouseRelease(screen, click)) return false;
        return true;
    });
    public final Event<ScreenKeyboardEvents.AllowKeyPress> allowKey = new Event<>(listeners -> (screen, input) -> {
        for (ScreenKeyboardEvents.AllowKeyPress listener : listeners) if (!listener.allowKeyPress(screen, input)) return false;
        return true;
    });
}
