/*
 * Base type for bus events, with a one-way cancelled flag that EventBus.fire checks.
 */
package dev.mivavo.event;

public class Event {

    private boolean cancelled;

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
