/*
 * Keeps the user's brush count in KeyValueStore under one key. Every grant and every use goes
 * through grantBrushes, which reads the count, writes the new one, reads it back, reports the
 * change to UserItemSync and logs it with ServerBehaviorLogger. The public grant methods then add
 * an Analytics event naming their type.
 */
package art.color.planet.paint.paint.brush;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.storage.UserItemSync;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.base.util.KeyValueStore;

public class BrushCounter {
    public static void grantNormal(int count) {
        grantBrushes(count, "NORMAL");
        Analytics.logFlurryEventPairs("pic_brush_get", "type", "normal");
    }

    public static void grantCoin(int count) {
        grantBrushes(count, "COIN");
        Analytics.logFlurryEventPairs("pic_brush_get", "type", "coin");
    }

    public static void grantPurchase(int quantity) {
        // Zero or negative quantities are ignored and log no event; the brushes are recorded with
        // source GIFT.
        if (quantity <= 0) return;

        grantBrushes(quantity, "GIFT");
        Analytics.logFlurryEventPairs("pic_brush_get", "type", "purchase");
    }

    /**
     * The count is read again after writing because setBrushCount floors it at zero, so after -
     * before is the change actually stored. With 0 brushes, a use writes 0, nothing goes to
     * UserItemSync, and the change is still logged.
     */
    private static void grantBrushes(int quantity, String source) {
        if (quantity == 0) {
            return;
        }
        int before = getBrushCount();
        setBrushCount(before + quantity);
        int after = getBrushCount();
        if (before != after) {
            UserItemSync.grantBrushes(after - before);
        }
        ServerBehaviorLogger.logBrushChange(before, after, source);
    }

    public static int getBrushCount() {
        // Until a count has been stored, the value comes from ConfigApi.
        return KeyValueStore.getInstance().getInt("available_brush_number", ConfigApi.getInt(3, "YingYong", "brush_count"));
    }

    public static boolean isGuideShown() {
        return KeyValueStore.getInstance().getBoolean("is_show_guide_once", false);
    }

    public static void setBrushCount(int newCount) {
        int result = newCount > 0 ? newCount : 0;
        KeyValueStore.getInstance().putInt("available_brush_number", result);
    }

    public static void markGuideShown() {
        KeyValueStore.getInstance().putBoolean("is_show_guide_once", true);
    }

    public static void useBrush() {
        // A use is a grant of -1 with no source, so the zero floor in setBrushCount applies to it.
        grantBrushes(-1, null);
        Analytics.logFlurryEvent("pic_brush_use");
    }
}
