package art.color.planet.paint.helper;

import com.calvara.app.base.utils.GVPreferenceHelper;
import com.calvara.app.framework.GVApplication;

public final class ChangeColorGuideHelper {

    private static final String CHANGE_COLOR_GUIDE_SHOWED = "CHANGE_COLOR_GUIDE_SHOWED";

    private ChangeColorGuideHelper() {}

    public static boolean isEnable() {
        // Compares the version code from first-launch info, not that of the running build.
        return GVApplication.getFirstLaunchInfo().getAppVersionCode() > 36;
    }

    public static boolean isShowed() {
        return GVPreferenceHelper.getDefault().getBoolean(CHANGE_COLOR_GUIDE_SHOWED, false);
    }

    /**
     * Persistent flag that nothing in this class clears.
     */
    public static void setShowed() {
        GVPreferenceHelper.getDefault().putBoolean(CHANGE_COLOR_GUIDE_SHOWED, true);
    }
}
