/*
 * Reports the paint-data algorithm version: getAlgoVersion always returns the fixed v3.
 * getOldAlgoVersion reads a version saved in the default key-value store and falls back to v1 when
 * none is stored.
 */
package art.color.planet.paint.helper;

import com.calvara.app.base.util.KeyValueStore;

public class PaintDataABTestHelper {
    private static final String PREF_ALGO_VERSION = "algo_version";

    private static final String DEFAULT_ALGO_VERSION = "v1";

    private static final String FINAL_ALGO_VERSION = "v3";

    public static String getOldAlgoVersion() {
        if (KeyValueStore.getDefault().contains(PREF_ALGO_VERSION)) {
            return KeyValueStore.getDefault().getString(PREF_ALGO_VERSION, DEFAULT_ALGO_VERSION);
        } else {
            return DEFAULT_ALGO_VERSION;
        }
    }

    public static String getAlgoVersion() {
        return FINAL_ALGO_VERSION;
    }
}
