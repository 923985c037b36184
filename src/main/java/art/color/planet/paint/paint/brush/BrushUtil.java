/*
 * Keeps the user's brush count and a one-time guide flag in default preferences. Every add or use
 * call goes through addBrushWithReason, which reads the count, writes the clamped sum, reads it
 * back, and reports the actual change. Each public add or use method also logs its own analytics
 * event.
 */
package art.color.planet.paint.paint.brush;

import art.color.planet.paint.actionlog.ServerBehaviorHelper;
import art.color.planet.paint.helper.UserItemsHelper;

import com.calvara.app.analytics.GVAnalytics;
import com.calvara.app.base.utils.GVPreferenceHelper;
import com.calvara.app.config.GVConfig;

public class BrushUtil {
    private static final String PREF_KEY_IS_SHOW_GUIDE_ONCE = "is_show_guide_once";
    private static final String PREF_KEY_AVAILABLE_BRUSH_NUMBER = "available_brush_number";

    /**
     * @return 用户现有笔刷数量，单位：只，0表示已用完
     */
    public static int getBrushNumber() {
        // The configured value is only the fallback until a count has been stored under the
        // preference key.
        int initValue = GVConfig.optInt(3,"YingYong","brush_count");
        return GVPreferenceHelper.getDefault().getInt(PREF_KEY_AVAILABLE_BRUSH_NUMBER, initValue);
    }

    public static void setBrushNumber(int number) {
        // Negative totals are stored as zero, so the count never goes below zero.
        if (number <= 0) {
            number = 0;
        }
        GVPreferenceHelper.getDefault().putInt(PREF_KEY_AVAILABLE_BRUSH_NUMBER, number);
    }

    /**
     * 增加免费笔刷
     *
     */
    public static void addBrush(int number) {
        addBrushWithReason(number, "NORMAL");
        GVAnalytics.logEventToFlurry("pic_brush_get", "type", "normal");
    }

    /**
     * 用金币增加笔刷
     *
     */
    public static void addBrushFromCoin(int number) {
        addBrushWithReason(number, "COIN");
        GVAnalytics.logEventToFlurry("pic_brush_get", "type", "coin");
    }

    /**
     * 增加购买获得的笔刷
     *
     */
    public static void addBrushFromPurchase(int deltaNum) {
        // Zero or negative purchase amounts are ignored here, unlike addBrush and
        // addBrushFromCoin, which pass any delta through.
        if (deltaNum <= 0) {
            return;
        }
        addBrushWithReason(deltaNum, "GIFT");
        GVAnalytics.logEventToFlurry("pic_brush_get", "type", "purchase");
    }

    /**
     * 减少笔刷
     */
    public static void useBrush() {
        addBrushWithReason(-1, null);
        GVAnalytics.logEventToFlurry("pic_brush_use");
    }

    private static void addBrushWithReason(int number, String reason) {
        // A zero delta skips both the server post and the asset log.
        if (number == 0) {
            return;
        }
        int oldNumber = getBrushNumber();
        setBrushNumber(oldNumber + number);
        int newNumber = getBrushNumber();
        // The delta is recomputed from stored values because clamping can change it: at 0 brushes,
        // useBrush sets 0−1, which is stored as 0, so nothing is posted.
        if (oldNumber != newNumber) {
            UserItemsHelper.postUserBrush(newNumber - oldNumber);
        }
        // This log runs even when the count did not change.
        ServerBehaviorHelper.logAssetChangeWhenBrushChange(oldNumber, newNumber, reason);
    }

    public static boolean isShowGuideOnce() {
        return GVPreferenceHelper.getDefault().getBoolean(PREF_KEY_IS_SHOW_GUIDE_ONCE, false);
    }

    /**
     * Nothing in this class resets the flag to false.
     */
    public static void setShowGuideOnce() {
        GVPreferenceHelper.getDefault().putBoolean(PREF_KEY_IS_SHOW_GUIDE_ONCE, true);
    }
}
