/*
 * Provides small view and context helpers: finding the activity behind a context, its content
 * view, and a view's position in window or screen coordinates.
 */
package art.color.planet.paint.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.view.View;

public class ViewUtils {

    public static View getContentView(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return null;
        }

        return activity.findViewById(android.R.id.content);
    }

    public static int[] getLocationInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    /**
     * Tests x and y against the view's on-screen bounds, so they must be screen coordinates. Left
     * and top edges count as inside, right and bottom do not: a 50×50 view at (100, 200) contains
     * (149, 249) but not (150, 200).
     */
    public static boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0], top = location[1];
        RectF rectF = new RectF(left, top, left + view.getWidth(), top + view.getHeight());
        return rectF.contains(x, y);
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until an Activity appears. An application
     * or other plain context ends in null.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return ((Activity) context);
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }
}
