/*
 * Logs paint readiness times through Analytics, only while remote config enables it, with each
 * time reduced to whole seconds.
 */
package art.color.planet.paint.storage;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.config.ConfigApi;

public class DevLog {

    private static String formatSeconds(long interval) {
        // For example, 12500 ms becomes "12", and anything from 30 s up is reported as "more".
        interval /= 1000;
        if (interval < 30) {
            return String.valueOf(interval);
        }
        return "more";
    }

    private static boolean isDevLogEnabled() {
        return ConfigApi.getBoolean(false, "YingYong", "DevLogEnable");
    }

    public static void logReadiedTime(String type, long timeInMillis) {
        if (!isDevLogEnabled()) {
            return;
        }
        Analytics.logFlurryEventPairs("d_paint_readied_time",
                "type", type,
                "time", formatSeconds(timeInMillis)
        );
    }
}
