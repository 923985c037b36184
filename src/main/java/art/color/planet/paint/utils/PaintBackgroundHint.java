/*
 * Stores a two-colour paint background choice in KeyValueStore and hands it back only while it
 * matches one of the preset pairs. Each preset is a "first,second" hex string parsed with
 * Color.parseColor. The first preset is the default, used for missing keys and for any stored pair
 * that is not in the list. saveColors writes both keys without checking, so the filtering happens
 * in the getters.
 */
package art.color.planet.paint.utils;

import android.graphics.Color;

import com.calvara.app.base.util.KeyValueStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaintBackgroundHint {
    /**
     * Always 0, so the default pair is the first preset string.
     */
    public static int presetIndex() {
        return 0;
    }

    public static boolean isPresetPair() {
        int firstColor = KeyValueStore.getInstance().getInt("paint_bg_hint_first", defaultFirstColor());
        int secondColor = KeyValueStore.getInstance().getInt("paint_bg_hint_second", defaultSecondColor());
        List<String> pairs = presetColorPairs();
        try {
            for (String pair : pairs) {
                // Both colours must match the same preset. For example, saving #FF3333 with
                // #FFFFFF matches none, so the getters fall back to the default pair.
                if (firstColor == Color.parseColor(pair.split(",")[0]) && secondColor == Color.parseColor(pair.split(",")[1])) {
                    return true;
                }
            }
            return false;
        } catch (ArrayIndexOutOfBoundsException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public static List<String> presetColorPairs() {
        // A new list is built on each call, so a caller that changes it does not affect other
        // callers.
        List<String> pairs = new ArrayList<>(Arrays.asList("#73A8F2,#FFFFFF", "#FFA5B8,#FFFFFF", "#D8D8D8,#FFFFFF", "#EDDF33,#FFFFFF", "#FF3333,#FF3333", "#73A8F2,#73A8F2"));
        return pairs;
    }

    public static int defaultFirstColor() {
        return Color.parseColor(presetColorPairs().get(presetIndex()).split(",")[0]);
    }

    public static int defaultSecondColor() {
        return Color.parseColor(presetColorPairs().get(presetIndex()).split(",")[1]);
    }

    public static int getFirstColor() {
        int firstColor = 0;
        // A stored pair outside the presets is ignored in favour of the default.
        if (!isPresetPair()) {
            firstColor = defaultFirstColor();
        } else {
            firstColor = KeyValueStore.getInstance().getInt("paint_bg_hint_first", defaultFirstColor());

        }
        return firstColor;
    }

    public static int getSecondColor() {
        int secondColor = 0;
        if (!isPresetPair()) {
            secondColor = defaultSecondColor();
        } else {
            secondColor = KeyValueStore.getInstance().getInt("paint_bg_hint_second", defaultSecondColor());
        }
        return secondColor;
    }

    public static void saveColors(int firstColor, int secondColor) {
        KeyValueStore.getInstance().putInt("paint_bg_hint_first", firstColor);
        KeyValueStore.getInstance().putInt("paint_bg_hint_second", secondColor);
    }
}
