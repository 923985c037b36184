/*
 * Eases in by first dipping below zero (0.5 maps to about -0.088), then rising to 1.
 */
package art.color.planet.paint.ui.view.interpolator;

import android.animation.TimeInterpolator;

public class BackEaseInInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float s = 1.70158f;
        return input * input * ((s + 1) * input - s);
    }
}
