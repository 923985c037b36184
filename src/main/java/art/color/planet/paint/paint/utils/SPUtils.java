/*
 * Stores three app flags as booleans in the default KeyValueStore. Each setter and getter pair
 * shares one key, and a getter returns false when nothing has been stored.
 */
package art.color.planet.paint.paint.utils;

import com.calvara.app.base.util.KeyValueStore;

public class SPUtils {
    /**
     * These key strings are the stored identifiers, so renaming one makes its getter return the
     * default false for values saved earlier.
     */
    private static final String PREF_KEY_FINISH_PAINT_COLOR_ONCE = "finish_paint_color_once";
    private static final String PREF_KEY_USE_TIP_GUIDE_SHOWED = "use_tip_guide_showed";
    private static final String PREF_KEY_MIGRATEPROGRESS_HASDOWNLOADFILE = "migrateprogress_has_downloadfile";

    public static void setFinishPaintColor(boolean finishPaintColor) {
        KeyValueStore.getDefault().putBoolean(PREF_KEY_FINISH_PAINT_COLOR_ONCE, finishPaintColor);
    }
    /**
     * Returns false until setFinishPaintColor has stored a value.
     */
    public static boolean isFinishPaintColorOnce() {
        return KeyValueStore.getDefault().getBoolean(PREF_KEY_FINISH_PAINT_COLOR_ONCE, false);
    }

    public static void setUseTipGuideShowed(boolean showed) {
        KeyValueStore.getDefault().putBoolean(PREF_KEY_USE_TIP_GUIDE_SHOWED, showed);
    }

    public static boolean isUseTipGuideShowed() {
        return KeyValueStore.getDefault().getBoolean(PREF_KEY_USE_TIP_GUIDE_SHOWED, false);
    }


    public static void setMigrateProgressHasDownloadFile(boolean hasDownloadFile) {
        KeyValueStore.getDefault().putBoolean(PREF_KEY_MIGRATEPROGRESS_HASDOWNLOADFILE, hasDownloadFile);
    }

    public static boolean isMigrateProgressHasDownloadFile() {
        return KeyValueStore.getDefault().getBoolean(PREF_KEY_MIGRATEPROGRESS_HASDOWNLOADFILE, false);
    }
}
