// Stand-in for Minecraft 1.21.11's Keyboard (class_309): key and character input as the window callbacks give it. A
// press or repeat goes to the open screen's keyPressed after the screen's Fabric allowKeyPress event; typed characters
// go to its charTyped. With no screen open, E opens the inventory. Also the clipboard, kept in memory.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 client;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.client = client;
    }

    /** The key callback; action 0 release, 1 press, 2 repeat. */
    public void method_22678(long window, int action, class_11908 input) {
        // Releases are dropped in this stub, while Minecraft passes them to the screen's
        // keyReleased.
        if (window != client.method_22683().method_4490() || action == 0) return;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, input)) screen.method_25404(input);
        } else if (action == 1 && input.comp_4795() == GLFW.GLFW_KEY_E && client.field_1724 != null) {
            client.method_1507(new class_490(client.field_1724));
        }
    }

    /** The character callback. */
    public void onChar(long window, class_11905 input) {
        if (window != client.method_22683().method_4490()) return;
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25400(input);
    }

    public String method_1460() {
        return clipboard;
    }

    public void method_1455(String text) {
        clipboard = text;
    }
}
