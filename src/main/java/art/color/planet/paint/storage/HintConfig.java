/*
 * Picks hint settings by device type. Tablets get threshold 3, other devices get 5, and the hint
 * text is looked up by that threshold.
 */
package art.color.planet.paint.storage;

import android.util.SparseArray;

import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.core.AppContext;

/**
 * Hint settings.
 */
public class HintConfig {

    /**
     * Keyed by threshold. Both values getHintThreshold can return have an entry, so getHintText
     * never returns null.
     */
    private static final SparseArray<String> HINTS = new SparseArray<>();

    static {
        HINTS.put(3, "special_hint_3");
        HINTS.put(5, "special_hint_5");
    }

    public static String getHintText() {
        return HINTS.get(getHintThreshold());
    }

    public static int getHintThreshold() {
        if (UiUtils.isTablet(AppContext.getContext())) {
            return 3;
        } else {
            return 5;
        }
    }

    /**
     * Tablets get the lower pair, 3 and 10; other devices get 5 and 15.
     */
    public static int getHintLimit() {
        if (UiUtils.isTablet(AppContext.getContext())) {
            return 10;
        } else {
            return 15;
        }
    }

}
