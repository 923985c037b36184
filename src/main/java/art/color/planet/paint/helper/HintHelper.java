/*
 * Picks hint counts by device form factor: 10 normal and 3 special hints on tablets, 15 and 5 on
 * phones. It also maps the special count to an assets folder name.
 */
package art.color.planet.paint.helper;

import android.util.SparseArray;

import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.core.AppContext;

public class HintHelper {

    /**
     * Keyed by special-hint count. The only counts looked up are 3 and 5, and both are present, so
     * either device kind gets a folder name.
     */
    private static final SparseArray<String> SPECIAL_HINT_IMAGE_ASSETS_FOLDER_MAP = new SparseArray<>();

    static {
        SPECIAL_HINT_IMAGE_ASSETS_FOLDER_MAP.put(3, "special_hint_3");
        SPECIAL_HINT_IMAGE_ASSETS_FOLDER_MAP.put(5, "special_hint_5");
    }

    public static int getHintCount() {
        if (UiUtils.isTablet(AppContext.getContext())) {
            return 10;
        } else {
            return 15;
        }
    }

    public static String getImageAssetsFolderWithSpecialHint() {
        return SPECIAL_HINT_IMAGE_ASSETS_FOLDER_MAP.get(getSpecialHintCount());
    }

    public static int getSpecialHintCount() {
        if (UiUtils.isTablet(AppContext.getContext())) {
            return 3;
        } else {
            return 5;
        }
    }
}
