// Stand-in for Minecraft 1.21.11's Mouse (class_312): takes cursor, button and wheel input in window pixels as the
// window callbacks give it and passes it on the way the real client does: to the open screen at GUI coordinates
// (press -> mouseClicked, release -> mouseReleased, move with a button held -> mouseDragged, wheel -> mouseScrolled,
// each after the screen's Fabric allow event), or, with no screen and the cursor locked, to the player's look.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

public class class_312 {
    private static final long DOUBLE_CLICK_MS = 250;
    private final class_310 client;
    private double x, y;
    private int activeButton = -1, activeMods;
    private int lastButton = -1;
    private long lastPress;
    private boolean locked;

    public class_312(class_310 client) {
        this.client = client;
    }

    private class_1041 window() {
        return client.method_22683();
    }

    /** The cursor's x in GUI coordinates. */
    public double guiX() {
        return x * window().method_4486() / window().method_4489();
    }

    /** The cursor's y in GUI coordinates. */
    public double guiY() {
        return y * window().method_4502() / window().method_4506();
    }

    /** lockCursor: captures the cursor for playing, centred in the window. */
    public void method_1612() {
        if (locked) return;
        locked = true;
        centre();
    }

    /** unlockCursor: frees the cursor when a screen opens, centred in the window. */
    public void method_1610() {
        if (!locked) return;
        locked = false;
        centre();
    }

    private void centre() {
        x = window().method_4489() / 2.0;
        y = window().method_4506() / 2.0;
    }

    /** Moves the cursor to a point given in GUI coordinates. */
    public void moveTo(double guiX, double guiY) {
        onCursorPos(window().method_4490(), guiX * window().method_4489() / window().method_4486(),
                guiY * window().method_4506() / window().method_4502());
    }

    /** The cursor-position callback, in window pixels. */
    public void onCursorPos(long handle, double newX, double newY) {
        if (handle != window().method_4490()) return;
        double dx = newX - x, dy = newY - y;
        x = newX;
        y = newY;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (activeButton == -1) return;
            double gdx = dx * window().method_4486() / window().method_4489();
            double gdy = dy * window().method_4502() / window().method_4506();
            class_11909 click = click(activeButton, activeMods);
            if (ScreenMouseEvents.allowMouseDrag(screen).invoker().allowMouseDrag(screen, click, gdx, gdy)) {
                screen.method_25403(click, gdx, gdy);
            }
        } else if (locked && client.field_1724 != null) {
            // Raw pixel deltas turn the look at once in this stub, while Minecraft scales them by
            // the sensitivity option and applies them each frame.
            client.field_1724.method_5872(dx, dy);
        }
    }

    /** The mouse-button callback; action 1 is a press, 0 a release. */
    public void onMouseButton(long handle, class_11910 input, int action) {
        if (handle != window().method_4490()) return;
        int button = input.comp_4801();
        class_437 screen = client.field_1755;
        if (action == 1) {
            activeButton = button;
            activeMods = input.comp_4802();
        } else if (button == activeButton) activeButton = -1;
        if (screen == null) {
            if (action == 1) method_1612();
            return;
        }
        class_11909 click = click(button, input.comp_4802());
        if (action == 1) {
            long now = System.currentTimeMillis();
            boolean doubled = button == lastButton && now - lastPress < DOUBLE_CLICK_MS;
            lastButton = button;
            lastPress = now;
            if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click)) screen.method_25402(click, doubled);
        } else if (ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, click)) {
            screen.method_25406(click);
        }
    }

    /** The scroll callback: wheel steps, positive up / right. */
    public void onMouseScroll(long handle, double horizontal, double vertical) {
        if (handle != window().method_4490()) return;
        class_437 screen = client.field_1755;
        // Amounts reach the screen unscaled in this stub, while Minecraft first applies the wheel
        // sensitivity option; with no screen open Minecraft scrolls the hotbar, while here the
        // wheel does nothing.
        if (screen != null) screen.method_25401(guiX(), guiY(), horizontal, vertical);
    }

    private class_11909 click(int button, int mods) {
        return new class_11909(guiX(), guiY(), new class_11910(button, mods));
    }
}
