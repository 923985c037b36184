/*
 * Tracks a one-day window for a new-user gift pack, starting the first time
 * isNewUserGiftpackActive is called. The start time is read once in the constructor from a
 * key-value store named after this class, and it is saved there on first activation, so the window
 * survives restarts. A value of -1 means the window has not started. getNewUserGiftpackCountDown
 * reports the milliseconds left, or -1 when the window has not started or has ended.
 */
package art.color.planet.paint.helper;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.util.TimeUtils;

import timber.log.Timber;

public class GiftpackHelper {

    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in int arithmetic before
     * widening to long.
     */
    private static final long NEWUSER_GIFTPACK_DURATION = 24 * 60 * 60 * 1000;
    private static final String PREF_NEWUSER_GIFTPACK_STARTIME = "PREF_NEWUSER_GIFTPACK_STARTIME_";
    long newUserGiftpackStartTime = -1;

    public GiftpackHelper() {
        newUserGiftpackStartTime = KeyValueStore.create(GiftpackHelper.class.getSimpleName()).getLong(PREF_NEWUSER_GIFTPACK_STARTIME, -1);
    }

    public long getNewUserGiftpackCountDown() {
        if (newUserGiftpackStartTime < 0) {
            return -1;
        }
        long currTime = TimeUtils.currentTimeMillis();
        // This first holds elapsed time: a start 1 hour ago gives 3,600,000. It then becomes the
        // time left: 86,400,000 - 3,600,000 = 82,800,000.
        long lefttime = currTime - newUserGiftpackStartTime;
        if (lefttime > NEWUSER_GIFTPACK_DURATION) {
            return -1;
        } else {
            lefttime = NEWUSER_GIFTPACK_DURATION - lefttime;
            Timber.d("lefttime:%s", lefttime);
            return lefttime;
        }
    }

    public boolean isNewUserGiftpackActive() {
        long currentTime = TimeUtils.currentTimeMillis();
        //新用户礼包第一次判断时存下当前时间
        if (newUserGiftpackStartTime < 0) {
            newUserGiftpackStartTime = currentTime;
            KeyValueStore.create(GiftpackHelper.class.getSimpleName()).putLong(PREF_NEWUSER_GIFTPACK_STARTIME, newUserGiftpackStartTime);
            return true;
        }

        //当前时间早于礼包开始时间
        if (currentTime < newUserGiftpackStartTime) {
            return false;
        }

        //fetch与礼包开始时间的差值
        long fetchTimeDelta = currentTime - newUserGiftpackStartTime;
        // Exactly 24 hours elapsed still counts as active; only a larger gap ends the window.
        if (fetchTimeDelta > NEWUSER_GIFTPACK_DURATION) {
            return false;
        } else {
            return true;
        }
    }
}
