/*
 * Sends analytics events at most once each, guarded by boolean flags in the default key-value
 * store.
 */
package art.color.planet.paint.storage;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.util.KeyValueStore;

/**
 * Logs the color fans analytics events once.
 */
public class ColorFansLogger {

    public static void logColorFansOnce() {
        KeyValueStore kv = KeyValueStore.getDefault();
        if (kv.getBoolean("logged_color_fans", false)) {
            return;
        }
        Analytics.logEvent("color_fans");
        Analytics.trackEvent("color_fans");
        // The flag is written only after both calls return, so if logging throws, the next call
        // tries again.
        kv.putBoolean("logged_color_fans", true);
    }

    public static void logColorFans2Once() {
        KeyValueStore kv = KeyValueStore.getDefault();
        if (kv.getBoolean("logged_color_fans_2", false)) {
            return;
        }
        // This second event goes only to logEvent, not to trackEvent.
        Analytics.logEvent("color_fans_2");
        kv.putBoolean("logged_color_fans_2", true);
    }

}
