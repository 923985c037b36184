/*
 * Stores the two colors of the paint background hint in KeyValueStore and reads them back. Allowed
 * pairs come from a fixed list of "first,second" hex strings. A stored pair is returned only when
 * it matches one of them, and otherwise both getters fall back to the list entry at the default
 * index.
 */
package art.color.planet.paint.utils;

import android.graphics.Color;

import com.calvara.app.base.util.KeyValueStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HighlightBgUtils {
    //Param
    public static final String PAINT_BG_HIT_COLOR_FIRST = "paint_bg_hint_first";
    public static final String PAINT_BG_HIT_COLOR_SECOND = "paint_bg_hint_second";


    public static int getDefaultColorIndex() {
        return 0;
    }

    public static boolean checkOldColorConfigExist() {
        // Missing keys default to entry 0, which is in the list, so this returns true when nothing
        // is stored.
        int first = KeyValueStore.getDefault().getInt(PAINT_BG_HIT_COLOR_FIRST, getPaintHintColorDefaultFirst());
        int second = KeyValueStore.getDefault().getInt(PAINT_BG_HIT_COLOR_SECOND, getPaintHintColorDefaultSecond());

        List<String> origins = getConfigColorList();
        // The catch covers a list entry without a comma, whose split yields only one element.
        try {
            for (String origin : origins) {
                if (first == Color.parseColor(origin.split(",")[0]) && second == Color.parseColor(origin.split(",")[1])) {
                    return true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static List<String> getConfigColorList() {
        // Builds a new mutable list on every call, so a caller that changes it never affects later
        // callers.
        List<String> inConfigList = new ArrayList<>(Arrays.asList(
                "#73A8F2" + "," + "#FFFFFF",
                "#FFA5B8" + "," + "#FFFFFF",
                "#D8D8D8" + "," + "#FFFFFF",
                "#EDDF33" + "," + "#FFFFFF",
                "#FF3333" + "," + "#FF3333",
                "#73A8F2" + "," + "#73A8F2"));
        return inConfigList;
    }

    public static int getPaintHintColorDefaultFirst() {
        return Color.parseColor(getConfigColorList().get(getDefaultColorIndex()).split(",")[0]);
    }

    public static int getPaintHintColorDefaultSecond() {
        return Color.parseColor(getConfigColorList().get(getDefaultColorIndex()).split(",")[1]);
    }

    public static int getPaintHintColorFirst() {
        if (!checkOldColorConfigExist()) {
            return getPaintHintColorDefaultFirst();
        } else {
            return KeyValueStore.getDefault().getInt(PAINT_BG_HIT_COLOR_FIRST, getPaintHintColorDefaultFirst());
        }
    }

    public static int getPaintHintColorSecond() {
        if (!checkOldColorConfigExist()) {
            return getPaintHintColorDefaultSecond();
        } else {
            return KeyValueStore.getDefault().getInt(PAINT_BG_HIT_COLOR_SECOND, getPaintHintColorDefaultSecond());
        }
    }

    public static void setPaintHintColor(int color1, int color2) {
        // Writes without checking the list, so a pair that is not in it is stored but ignored by
        // the getters.
        KeyValueStore.getDefault().putInt(PAINT_BG_HIT_COLOR_FIRST, color1);
        KeyValueStore.getDefault().putInt(PAINT_BG_HIT_COLOR_SECOND, color2);
    }
}
