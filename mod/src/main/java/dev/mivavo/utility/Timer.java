/*
 * Measures elapsed time since construction or the last reset with System.nanoTime; both checks
 * require strictly more than the given time.
 */
package dev.mivavo.utility;

public class Timer {
    private long time;

    public Timer() {
        reset();
    }

    public boolean passedMs(long ms) {
        return getTimeInMs() > ms;
    }

    public long getTimeInMs() {
        return (System.nanoTime() - time) / 1000000L;
    }

    public boolean passedS(long s) {
        return passedMs(s * 1000L);
    }

    public void reset() {
        time = System.nanoTime();
    }
}
