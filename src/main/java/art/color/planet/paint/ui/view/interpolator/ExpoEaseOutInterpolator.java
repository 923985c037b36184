/*
 * Eases out exponentially: 0.5 maps to 0.96875, and exactly 1 is forced to 1.
 */
package art.color.planet.paint.ui.view.interpolator;

import android.animation.TimeInterpolator;

public class ExpoEaseOutInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float v) {
        return v == 1 ? 1 : (float) (1 - Math.pow(2, -10 * v));
    }
}
