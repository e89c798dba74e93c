/*
 * Keyboard event whose constructor converts the raw action int to Action once, so listeners
 * compare enum values; the key code is stored unchanged.
 */
package dev.mivavo.event.impl;

import dev.mivavo.event.Event;

public class EventKeyboard extends Event {
    public final int key;
    public final Action action;

    public enum Action {
        PRESS,    // 1
        RELEASE,  // 0
        HOLD,     // 2 (Key repeat)
        UNKNOWN   // Any other value
    }

    public EventKeyboard(int key, int action) {
        this.key = key;

        this.action = switch (action) {
            case 0 -> Action.RELEASE;
            case 1 -> Action.PRESS;
            case 2 -> Action.HOLD;
            default -> Action.UNKNOWN;
        };
    }
}
