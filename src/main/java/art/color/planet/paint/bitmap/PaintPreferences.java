/*
 * Reads and writes three boolean flags in the shared KeyValueStore singleton. Each flag has a
 * getter that defaults to false and a setter for the same key.
 */
package art.color.planet.paint.bitmap;

import com.calvara.app.base.util.KeyValueStore;

public class PaintPreferences {
    public static boolean isFinishPaintColorOnce() {
        return KeyValueStore.getInstance().getBoolean("finish_paint_color_once", false);
    }

    public static boolean hasMigratedDownloadFile() {
        return KeyValueStore.getInstance().getBoolean("migrateprogress_has_downloadfile", false);
    }

    public static boolean isUseTipGuideShown() {
        return KeyValueStore.getInstance().getBoolean("use_tip_guide_showed", false);
    }

    /**
     * Each setter uses the exact key string of its matching getter. Changing a key in only one
     * place means the stored flag is no longer read back.
     */
    public static void setFinishPaintColorOnce(boolean z) {
        KeyValueStore.getInstance().putBoolean("finish_paint_color_once", z);
    }

    public static void setMigratedDownloadFile(boolean z) {
        KeyValueStore.getInstance().putBoolean("migrateprogress_has_downloadfile", z);
    }

    public static void setUseTipGuideShown(boolean z) {
        KeyValueStore.getInstance().putBoolean("use_tip_guide_showed", z);
    }
}
