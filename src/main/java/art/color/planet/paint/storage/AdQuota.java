/*
 * Per-key ad quota that counts used ads and gives one back for each two-hour interval since the
 * charge start time. recordAdUsed starts the clock on the first use. isAvailable credits elapsed
 * intervals through applyElapsedCharge, and getRemainingAds reports up to ten. Both values sit in
 * KeyValueStore under names suffixed with the key, so quotas with different keys are independent.
 */
package art.color.planet.paint.storage;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.util.TimeUtils;

public class AdQuota {

    private static final int MAX_COUNT = 10;

    private static final long CHARGE_INTERVAL = 2 * 60 * 60 * 1000L;

    private final String key;

    public AdQuota(String key) {
        this.key = key;
    }

    private void applyElapsedCharge() {
        long chargeStartTime = getChargeStartTime();
        // For example, with the start at T, 3 used and the time now T plus 5h, there are 2 whole
        // intervals. The start moves to T plus 4h and used drops to 1, so the spare hour still
        // counts toward the next credit.
        int chargeCount = (int) ((TimeUtils.currentTimeMillis() - chargeStartTime) / CHARGE_INTERVAL);
        if (chargeCount == 0) {
            return;
        }
        setChargeStartTime(chargeStartTime + chargeCount * CHARGE_INTERVAL);
        setUsedCount(Math.max(0, getUsedCount() - chargeCount));
    }

    private int getUsedCount() {
        return KeyValueStore.getInstance().getInt("PREF_AD_USED_COUNT_" + key, 0);
    }

    private long getChargeStartTime() {
        return KeyValueStore.getInstance().getLong("PREF_CHARGE_START_TIME_" + key, 0L);
    }

    private void setUsedCount(int count) {
        KeyValueStore.getInstance().putInt("PREF_AD_USED_COUNT_" + key, count);
    }

    private void setChargeStartTime(long startTime) {
        KeyValueStore.getInstance().putLong("PREF_CHARGE_START_TIME_" + key, startTime);
    }

    public boolean isAvailable() {
        if (TimeUtils.currentTimeMillis() < getChargeStartTime() && getUsedCount() > 0) {
            setChargeStartTime(TimeUtils.currentTimeMillis());// clock moved backwards: restart the charge period
            return false;
        }
        // Returns true only when at least one use is recorded and a full interval has passed. The
        // credit is applied before returning.
        if (getUsedCount() > 0 && TimeUtils.currentTimeMillis() - getChargeStartTime() >= CHARGE_INTERVAL) {
            applyElapsedCharge();
            return true;
        }
        return false;
    }

    public long getRemainingChargeTime() {
        // Goes negative once more than one interval has passed since the start.
        return CHARGE_INTERVAL - (TimeUtils.currentTimeMillis() - getChargeStartTime());
    }

    public int getRemainingAds() {
        return Math.max(0, MAX_COUNT - getUsedCount());
    }

    public void recordAdUsed() {
        int count = getUsedCount();
        // The first use after the count reaches zero restarts the charge clock.
        if (count == 0) {
            setChargeStartTime(TimeUtils.currentTimeMillis());
        }
        count += 1;
        setUsedCount(count);
    }
}
