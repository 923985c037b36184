/*
 * Tracks whether the change-color guide has been shown, as a flag in KeyValueStore. isNewVersion
 * reports whether the app was first installed at a version code above 36.
 */
package art.color.planet.paint.storage;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;

public final class ChangeColorGuide {

    public static boolean isNewVersion() {
        return AppContext.getAppInfo().getFirstVersionCode() > 36;
    }

    public static boolean isGuideShown() {
        return KeyValueStore.getInstance().getBoolean("CHANGE_COLOR_GUIDE_SHOWED", false);
    }

    public static void markGuideShown() {
        KeyValueStore.getInstance().putBoolean("CHANGE_COLOR_GUIDE_SHOWED", true);
    }

}
