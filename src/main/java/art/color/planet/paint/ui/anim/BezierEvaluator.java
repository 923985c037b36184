/*
 * Animator evaluator that moves a point along a cubic Bezier curve from the start value to the end
 * value, shaped by two control points fixed in the constructor.
 */
package art.color.planet.paint.ui.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF controlPoint1;
    private PointF controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        float timeLeft = 1.0f - t;
        // A new PointF is returned on every call.
        PointF point = new PointF();

        // The Bernstein weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3 sum to 1; for example, t =
        // 0.5 gives 0.125, 0.375, 0.375 and 0.125.
        point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                + 3 * timeLeft * timeLeft * t * (controlPoint1.x)
                + 3 * timeLeft * t * t * (controlPoint2.x)
                + t * t * t * (endValue.x);

        point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                + 3 * timeLeft * timeLeft * t * (controlPoint1.y)
                + 3 * timeLeft * t * t * (controlPoint2.y)
                + t * t * t * (endValue.y);
        return point;
    }
}
