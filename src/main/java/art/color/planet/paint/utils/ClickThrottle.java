/*
 * Rate-limits repeated actions: tryAcquire grants at most one pass per interval, 400 ms by
 * default, and records the time of each granted pass.
 */
package art.color.planet.paint.utils;

public class ClickThrottle {

    private long intervalMillis  = 400;
    private long lastTimeMillis = 0;
    public ClickThrottle() {
    }

    public ClickThrottle(long intervalMillis) {
        // Intervals of 400 ms or less are ignored and the 400 ms default stays.
        if (intervalMillis > 400) {
            this.intervalMillis = intervalMillis;
        }
    }

    public boolean tryAcquire() {
        long currentTimeMillis = System.currentTimeMillis();
        // Math.abs also lets a pass through when the clock has moved back by at least the
        // interval. The first call normally passes because lastTimeMillis starts at 0.
        if (Math.abs(currentTimeMillis - lastTimeMillis) >= intervalMillis) {
            lastTimeMillis = currentTimeMillis;
            return true;
        }
        return false;
    }
}
