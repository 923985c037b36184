/*
 * Maps an easing family and a direction (in, out or in-out) to an Android TimeInterpolator. Each
 * direction has a no-argument method that returns the quad variant and an overload that picks one
 * of five concrete interpolator classes by Type. Every call builds a new instance, so callers
 * never share an interpolator.
 */
package art.color.planet.paint.ui.view.interpolator;

import android.animation.TimeInterpolator;

public class EaseInterpolatorFactory {

    /**
     * Curve families accepted by the Type overloads, each of which tests them in this order.
     */
    public enum Type {
        quad,
        quart,
        quint,
        expo,
        back
    }

    /**
     * The Type overload also falls back to this when its argument matches no branch.
     */
    public static TimeInterpolator createEaseInInterpolator() {
        return new EaseInQuadInterpolator();
    }

    public static TimeInterpolator createEaseInOutInterpolator() {
        return new EaseInOutQuadInterpolator();
    }

    public static TimeInterpolator createEaseOutInterpolator() {
        return new EaseOutQuadInterpolator();
    }

    public static TimeInterpolator createEaseInInterpolator(Type type) {
        if (type == Type.quad) {
            return new EaseInQuadInterpolator();
        } else if (type == Type.quart) {
            return new EaseInQuartInterpolator();
        } else if (type == Type.quint) {
            return new EaseInQuintInterpolator();
        } else if (type == Type.expo) {
            return new EaseInExpoInterpolator();
        } else if (type == Type.back) {
            return new EaseInBackInterpolator();
        } else {
            // Reached only when type is null, because every enum constant has its own branch
            // above, so the result is the quad variant.
            return createEaseInInterpolator();
        }
    }

    public static TimeInterpolator createEaseInOutInterpolator(Type type) {
        if (type == Type.quad) {
            return new EaseInOutQuadInterpolator();
        } else if (type == Type.quart) {
            return new EaseInOutQuartInterpolator();
        } else if (type == Type.quint) {
            return new EaseInOutQuintInterpolator();
        } else if (type == Type.expo) {
            return new EaseInOutExpoInterpolator();
        } else if (type == Type.back) {
            return new EaseInOutBackInterpolator();
        } else {
            return createEaseInOutInterpolator();
        }
    }

    public static TimeInterpolator createEaseOutInterpolator(Type type) {
        if (type == Type.quad) {
            return new EaseOutQuadInterpolator();
        } else if (type == Type.quart) {
            return new EaseOutQuartInterpolator();
        } else if (type == Type.quint) {
            return new EaseOutQuintInterpolator();
        } else if (type == Type.expo) {
            return new EaseOutExpoInterpolator();
        } else if (type == Type.back) {
            return new EaseOutBackInterpolator();
        } else {
            return createEaseOutInterpolator();
        }
    }

}
