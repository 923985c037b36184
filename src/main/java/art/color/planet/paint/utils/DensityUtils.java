package art.color.planet.paint.utils;

import android.content.Context;

/**
 * Dimension helpers on top of UiUtils; dpToPx(float) is inherited from it.
 */
public class DensityUtils extends UiUtils {

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    /**
     * Uses the given context's display density, rounded to the nearest pixel.
     */
    public static int dpToPxInt(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toDevicePixels(Context context, float dp) {
        return dpToPxInt(context, dp);
    }

    public static boolean isTablet(Context context) {
        return UiUtils.isTablet(context);
    }

    /**
     * Fills {value1}, {value2}, ... as UiUtils.formatTemplate does.
     */
    public static String format(String template, Object... args) {
        return formatTemplate(template, args);
    }
}
