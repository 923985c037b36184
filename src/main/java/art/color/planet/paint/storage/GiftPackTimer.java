/*
 * Tracks a 24-hour gift window that starts the first time isInGiftWindow is called on an instance
 * that has no saved start. The start time is kept in a store named after the class. The
 * constructor loads it, so getLeftTime returns -1 before the window has started and after it has
 * ended.
 */
package art.color.planet.paint.storage;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.util.TimeUtils;

import logging.core.Logger2;

/**
 * Tracks gift pack trigger timing.
 */
public class GiftPackTimer {
    private static final String KEY_PREFIX = "PREF_NEWUSER_GIFTPACK_STARTIME_";
    /**
     * -1 means no start time has been saved yet.
     */
    long startTime = -1;

    public GiftPackTimer() {
        KeyValueStore kv = KeyValueStore.getStore(GiftPackTimer.class.getSimpleName());
        startTime = kv.getLong(KEY_PREFIX, -1);
    }

    public long getLeftTime() {
        if (startTime < 0) {
            return -1;
        }
        long elapsed = TimeUtils.now() - startTime;
        if (elapsed > 24 * 60 * 60 * 1000) {
            return -1;
        }
        // For example, with a start 20 hours ago this returns 4 hours, which is 14,400,000 ms.
        long remaining = 24 * 60 * 60 * 1000 - elapsed;
        Logger2.debug("lefttime:%s", remaining);
        return remaining;
    }

    public boolean isInGiftWindow() {
        long now = TimeUtils.now();
        if (startTime < 0) {
            startTime = now;
            KeyValueStore kv = KeyValueStore.getStore(GiftPackTimer.class.getSimpleName());
            kv.putLong(KEY_PREFIX, startTime);
            return true;
        }
        // A saved start later than now counts as outside the window.
        if (now < startTime) {
            return false;
        }
        if (now - startTime > 24 * 60 * 60 * 1000) {
            return false;
        }
        return true;
    }
}
