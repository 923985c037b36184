/*
 * Quartic ease-in-out: input is doubled, 0.5·v⁴ covers the first half, then it is mirrored, so
 * 0.25 maps to 0.03125.
 */
package art.color.planet.paint.ui.view.interpolator;

import android.animation.TimeInterpolator;

public class QuartEaseInOutInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float v) {
        v *= 2;
        if (v < 1) {
            return 0.5f * v * v * v * v;
        } else {
            v -= 2;
            return -0.5f * (v * v * v * v - 2);
        }
    }
}
