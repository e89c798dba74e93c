/*
 * Packet event family in which Send, Sent and Receive each carry one class_2596. EventBus matches
 * exact classes, so listeners must subscribe to a subclass to receive these. The base type has no
 * packet field.
 */
package dev.mivavo.event.impl;

import dev.mivavo.event.Event;

import net.minecraft.class_2596;

public class EventPacket extends Event {

    public static class Send extends EventPacket {
        public final class_2596<?> packet;

        public Send(class_2596<?> packet) {
            this.packet = packet;
        }
    }

    public static class Sent extends EventPacket {
        public final class_2596<?> packet;

        public Sent(class_2596<?> packet) {
            this.packet = packet;
        }
    }

    public static class Receive extends EventPacket {
        public final class_2596<?> packet;

        public Receive(class_2596<?> packet) {
            this.packet = packet;
        }
    }
}
