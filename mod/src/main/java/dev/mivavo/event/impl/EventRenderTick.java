/*
 * Payload-free event for render ticks, matched by exact class.
 */
package dev.mivavo.event.impl;

import dev.mivavo.event.Event;

public class EventRenderTick extends Event {
}
