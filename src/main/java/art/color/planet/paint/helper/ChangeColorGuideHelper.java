/*
 * Static gate for a one-time change-color guide, with a boolean flag in KeyValueStore recording
 * that it was shown.
 */
package art.color.planet.paint.helper;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;

public final class ChangeColorGuideHelper {

    private static final String CHANGE_COLOR_GUIDE_SHOWED = "CHANGE_COLOR_GUIDE_SHOWED";

    private ChangeColorGuideHelper() {}

    public static boolean isEnable() {
        // Compares the first installed version, so users who started on 36 or earlier stay
        // excluded after they upgrade.
        return AppContext.getAppInfo().getFirstVersionCode() > 36;
    }

    public static boolean isShowed() {
        return KeyValueStore.getDefault().getBoolean(CHANGE_COLOR_GUIDE_SHOWED, false);
    }

    public static void setShowed() {
        KeyValueStore.getDefault().putBoolean(CHANGE_COLOR_GUIDE_SHOWED, true);
    }
}
