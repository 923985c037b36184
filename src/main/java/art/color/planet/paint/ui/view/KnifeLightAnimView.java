/*
 * Sweeps a slanted band of light across an image. onSizeChanged places a rectangle left of the
 * view and computes how far it must travel. onDraw rotates that rectangle by slopeRadius degrees
 * and shifts it right by lightXiuXiu, and playKnifeLightAnimation animates lightXiuXiu from 0 to
 * the computed distance. Before the first size change moveDistance is 0, so an animation started
 * then does not move the band.
 */
package art.color.planet.paint.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;

public class KnifeLightAnimView extends AppCompatImageView {

    public KnifeLightAnimView(@NonNull Context context) {
        this(context, null);
    }

    public KnifeLightAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private Paint mPaint;
    private Path lightPath;
    private int lightWidth;

    private final Matrix matrix = new Matrix();
    private final RectF lightRectF = new RectF();
    private float lightXiuXiu;
    /**
     * An angle in degrees: preRotate takes degrees, and onSizeChanged converts it with toRadians.
     */
    private float slopeRadius = 45;

    // Public so that ObjectAnimator can find the "lightXiuXiu" setter by reflection
    public void setLightXiuXiu(float lightXiuXiu) {
        this.lightXiuXiu = lightXiuXiu;
        invalidate();
    }

    protected void initView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.favorite_photo_knife_light_white));
        mPaint.setStyle(Paint.Style.FILL);
        lightPath = new Path();
        lightWidth = UiUtils.dpToPx(50f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        lightPath.reset();
        lightPath.addRect(lightRectF, Path.Direction.CCW);
        matrix.reset();
        // The rotation pivots on the rectangle's bottom-left corner, which onSizeChanged places on
        // the view's bottom edge.
        matrix.preRotate(slopeRadius, lightRectF.left,
                lightRectF.bottom);
        matrix.postTranslate(lightXiuXiu, 0);
        lightPath.transform(matrix);
        lightPath.close();
        canvas.drawPath(lightPath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example with slope 45, lightWidth 100 px and h 200: translationY and coverH are about
        // 70.7, and bottomOffset is (70.7 + 200) / 0.707 ≈ 382.8. coverW is 382.8 × 0.707 + 70.7 ≈
        // 341.4. The rectangle therefore starts at left −341.4, spans top −182.8 to bottom 200,
        // and travels w + 341.4 to clear the right edge.
        double slopeRadians = Math.toRadians(slopeRadius);
        float translationY = (float) (lightWidth * Math.cos(slopeRadians));
        float coverH = (float) (lightWidth * Math.sin(slopeRadians));
        float bottomOffset = (float) ((coverH + h) / Math.cos(slopeRadians));
        float coverW = (float) (bottomOffset * Math.sin(slopeRadians)) + translationY;
        moveDistance = w + coverW;
        lightRectF.left = -coverW;
        lightRectF.top = -(bottomOffset - h);
        lightRectF.right = lightRectF.left + lightWidth;
        lightRectF.bottom = lightRectF.top + bottomOffset;
    }

    private float moveDistance;

    public void playKnifeLightAnimation(long delay) {
        playKnifeLightAnimation(1000, delay);
    }

    public void playKnifeLightAnimation(long duration, long delay) {
        // The property name must match setLightXiuXiu. Each call creates a new animator, and an
        // earlier one still running is not cancelled.
        ObjectAnimator knifeLightAnimation = ObjectAnimator.ofFloat(this, "lightXiuXiu", 0, moveDistance);
        knifeLightAnimation.setDuration(duration);
        knifeLightAnimation.setStartDelay(delay);
        knifeLightAnimation.start();
    }

    public void setLightColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Only triggers a redraw; the rectangle and travel distance keep the values from the last
     * onSizeChanged until the size changes again.
     */
    public void setLightWidth(int lightWidth) {
        this.lightWidth = lightWidth;
        invalidate();
    }

    /**
     * The new angle applies to the rotation at the next draw, but the rectangle and travel
     * distance stay as computed at the last size change.
     */
    public void setSlopeRadius(float slopeRadius) {
        this.slopeRadius = slopeRadius;
        invalidate();
    }
}
