/*
 * Keeps a per-key tally of rewarded ads used, stored in KeyValueStore next to a charge start time,
 * and gives back one ad for each full two hours since that time. onADRewarded raises the tally and
 * starts the clock when the tally was zero. chargeIfNeeded rolls the clock forward and lowers the
 * tally. getRemainedCount and getChargeTime report the ads left out of ten and the milliseconds
 * left in the current step.
 */
package art.color.planet.paint.helper;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.util.TimeUtils;

public class ADChargeHelper {

    /**
     * 每充能一次的耗时，2小时
     */
    private static final long ADCHARGE_EACH_COST_TIME = 2 * 60 * 60 * 1000;

    /**
     * 最大可充能的次数
     */
    public static final int ADCHARGE_MAXTIMES = 10;

    private static final String PREF_CHARGE_START_TIME_PREFIX = "PREF_CHARGE_START_TIME_";
    private static final String PREF_AD_USED_COUNT_PREFIX = "PREF_AD_USED_COUNT_";

    /**
     * Suffix for both store keys, so helpers made with different keys keep separate tallies.
     */
    private final String key;

    public ADChargeHelper(String key) {
        this.key = key;
    }

    private void charge() {
        long rechargeStartTime = getRechargeStartTime();
        // Counts whole two-hour steps elapsed: a start at 0 with now at 5 hours gives 2.
        int count = (int) ((TimeUtils.currentTimeMillis() - rechargeStartTime) / ADCHARGE_EACH_COST_TIME);

        if (count == 0) {
            return;
        }

        long addUpTime = count * ADCHARGE_EACH_COST_TIME;
        // Advances by whole steps only, so the leftover hour in that example still counts toward
        // the next refill.
        setRechargeStartTime(addUpTime + rechargeStartTime);

        int adUsedCount = getAdUsedCount();
        adUsedCount = Math.max(0, adUsedCount - count);
        setAdUsedCount(adUsedCount);
    }

    private int getAdUsedCount() {
        return KeyValueStore.getDefault().getInt(PREF_AD_USED_COUNT_PREFIX + key, 0);
    }

    private long getRechargeStartTime() {
        return KeyValueStore.getDefault().getLong(PREF_CHARGE_START_TIME_PREFIX + key, 0L);
    }

    private void setAdUsedCount(int adUsedCount) {
        KeyValueStore.getDefault().putInt(PREF_AD_USED_COUNT_PREFIX + key, adUsedCount);
    }

    private void setRechargeStartTime(long rechargeStartTime) {
        KeyValueStore.getDefault().putLong(PREF_CHARGE_START_TIME_PREFIX + key, rechargeStartTime);
    }

    /**
     * 充能，如果条件满足的话
     */
    public boolean chargeIfNeeded() {
        // change to an earlier time
        if (TimeUtils.currentTimeMillis() < getRechargeStartTime() && getAdUsedCount() > 0) {
            // The clock went backwards; restarting from now stops the elapsed time from staying
            // negative.
            setRechargeStartTime(TimeUtils.currentTimeMillis());
            return false;
        }

        if (getAdUsedCount() > 0 && (TimeUtils.currentTimeMillis() - getRechargeStartTime() >= ADCHARGE_EACH_COST_TIME)) {
            charge();
            return true;
        }

        return false;
    }

    public long getChargeTime() {
        // Not clamped: after 30 minutes it gives 1.5 hours, and it goes negative once a step is
        // due but not yet charged.
        return ADCHARGE_EACH_COST_TIME - (TimeUtils.currentTimeMillis() - getRechargeStartTime());
    }

    public int getRemainedCount() {
        return Math.max(0, ADCHARGE_MAXTIMES - getAdUsedCount());
    }

    public void onADRewarded() {
        int adUsedCount = getAdUsedCount();
        // Only the first use starts the clock; later uses leave a running step alone.
        if (adUsedCount == 0) {
            setRechargeStartTime(TimeUtils.currentTimeMillis());
        }
        adUsedCount += 1;

        setAdUsedCount(adUsedCount);
    }
}
