/*
 * Reads live key state from GLFW for the game window and turns GLFW key codes into short display
 * names.
 */
package dev.mivavo.utility;

import dev.mivavo.DonutHax;

import org.lwjgl.glfw.GLFW;

public class KeyUtility {
    public static boolean isHeld(int key) {
        // A key code of -1 counts as not held and never reaches GLFW; any state other than
        // GLFW_RELEASE is reported as held.
        return key != -1 && GLFW.glfwGetKey(DonutHax.mc.method_22683().method_4490(), key) != GLFW.GLFW_RELEASE;
    }

    public static String getKeyName(int key) {
        // glfwGetKeyName names printable keys by the current layout and returns null for the rest,
        // which fall through to the fixed names below or to UNKNOWN.
        String name = GLFW.glfwGetKeyName(key, 0);
        if (name != null) {
            return name.toUpperCase();
        }

        return switch (key) {
            case GLFW.GLFW_KEY_SPACE -> "SPACE";
            case GLFW.GLFW_KEY_ESCAPE -> "ESC";
            case GLFW.GLFW_KEY_ENTER -> "ENTER";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_BACKSPACE -> "BACKSPACE";
            case GLFW.GLFW_KEY_INSERT -> "INS";
            case GLFW.GLFW_KEY_DELETE -> "DEL";
            case GLFW.GLFW_KEY_UP -> "UP";
            case GLFW.GLFW_KEY_DOWN -> "DOWN";
            case GLFW.GLFW_KEY_LEFT -> "LEFT";
            case GLFW.GLFW_KEY_RIGHT -> "RIGHT";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LSHIFT";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RSHIFT";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCTRL";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RCTRL";
            case GLFW.GLFW_KEY_LEFT_ALT -> "LALT";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "RALT";
            default -> "UNKNOWN";
        };
    }
}
