/*
 * Checks EventBus ordering and cancellation, using inner-class listeners that log to calls.
 */
package dev.mivavo.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.mivavo.event.impl.EventPacket;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventBusTest {
    /**
     * Shared by the inner listeners, which append to it in the order the bus calls them.
     */
    final List<String> calls = new ArrayList<>();

    class Low {
        @EventListener(priority = -1)
        void on(EventPacket.Send event) { calls.add("low"); }
    }

    class High {
        @EventListener(priority = 5)
        void on(EventPacket.Send event) { calls.add("high"); }
    }

    class Canceller {
        @EventListener
        void on(EventPacket.Send event) { calls.add("cancel"); event.cancel(); }

        @EventListener
        void any(EventPacket event) { calls.add("base"); }
    }

    @Test
    void higherPriorityFirstAndCancelStopsTheRest() {
        EventBus bus = new EventBus();
        // They are registered low, canceller, high, so the call order below comes from priority
        // and not from registration.
        bus.register(new Low());
        Canceller canceller = new Canceller();
        bus.register(canceller);
        bus.register(new High());
        // The listener on EventPacket itself never sees the subclass event.
        assertEquals(true, bus.fire(new EventPacket.Send(null)).isCancelled());
        // High (5) runs first, then Canceller cancels, so Low (-1) never runs.
        assertEquals(List.of("high", "cancel"), calls);

        calls.clear();
        bus.unregister(canceller);
        // With the canceller gone, Low runs after High.
        bus.fire(new EventPacket.Send(null));
        assertEquals(List.of("high", "low"), calls);
    }
}
