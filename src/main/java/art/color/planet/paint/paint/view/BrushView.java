/*
 * Draws a filled circle of one color at the center of the view. When unselected, a light color
 * (luminance at least 220) gets a gray outline. When selected, the view draws a ring and, over it,
 * an arc from the top that covers sweepFraction of the circle. setBrushColor derives the ring and
 * arc colors by blending translucent black or white over the brush color. Selection is either
 * immediate through select() or animated through startSelectAnimation(), which grows the ring
 * width from 0. One Paint is reset and reused by every draw step.
 */
package art.color.planet.paint.paint.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;

/**
 * A round brush of one color, with a border for light colors and an
 * animated selection ring with a partial sweep arc.
 */
public class BrushView extends View {
    /**
     * Full stroke width of the selection ring; progress grows to it during the select animation.
     */
    private final float selectedBorderWidth;
    private final float lightBorderWidth;
    /**
     * Radius is half of the brush width dimension.
     */
    private final float brushRadius;
    private ValueAnimator sweepAnimator;

    @ColorInt
    private int color;

    private int width;
    /**
     * Set in onSizeChanged, so they are zero until the first layout.
     */
    private float centerX, centerY;

    private static final int LIGHT_BRUSH_COLOR_BORDER_COLOR = 0xFFE9E9E9;


    /**
     * Shared by every draw helper; each one resets it first so no style, color or width carries
     * over.
     */
    private final Paint paint;


    private boolean isLight = false;
    /**
     * Set true by select() or when the select animation starts, and false by deselect().
     */
    private boolean isSelected = false;

    private ValueAnimator selectAnimator;
    /**
     * Current stroke width of the selection ring in pixels.
     */
    private float progress;
    private OnSelectedAnimationEndListener selectedListener;

    // Fraction of the selection ring drawn by the sweep arc
    private float sweepFraction = 0f;

    // Value the sweep animates to
    private float targetSweepFraction = 0f;

    /**
     * Placeholder until setBrushColor derives it from the brush color.
     */
    @ColorInt
    private int selectedBorderColor = 0x19000000;
    @ColorInt
    private int sweepColor = 0x19000000;

    public BrushView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BrushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedBorderWidth = context.getResources().getDimension(R.dimen.paint_color_item_selected_border_width);
        lightBorderWidth = context.getResources().getDimension(R.dimen.paint_color_item_light_color_border_width);
        brushRadius = getResources().getDimension(R.dimen.paint_color_item_brush_width) / 2;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Cancelling a select animator that has started fires its listener, which reports cancelled =
     * true.
     */
    private void cancelAnimations() {
        if (selectAnimator != null) {
            selectAnimator.cancel();
        }
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }
    }

    /**
     * Blend the alpha of the sweep color over the brush color and return a new color
     */
    private int blendColors(@ColorInt int brushColor, @ColorInt int sweepColor) {
        // Extract the color components
        int redA = Color.red(brushColor);
        int greenA = Color.green(brushColor);
        int blueA = Color.blue(brushColor);

        int redB = Color.red(sweepColor);
        int greenB = Color.green(sweepColor);
        int blueB = Color.blue(sweepColor);

        // Extract the alpha value from color 2
        int alphaB = Color.alpha(sweepColor);

        // Calculate the alpha-adjusted color values
        float alphaRatio = alphaB / 255f;

        // Example: brush red 200 under 0x19000000 (alpha 25, ratio about 0.098, black) gives 200 *
        // 0.902 ≈ 180. The result is always opaque, because Color.rgb drops the brush alpha.
        int resultRed = blendChannel(redA, redB, alphaRatio);
        int resultGreen = blendChannel(greenA, greenB, alphaRatio);
        int resultBlue = blendChannel(blueA, blueB, alphaRatio);

        // Create the resulting color
        return Color.rgb(resultRed, resultGreen, resultBlue);
    }

    /**
     * Linear blending of a single color channel
     */
    private int blendChannel(int c1, int c2, float alphaRatio) {
        // A weighted average of two 0..255 values with a ratio in 0..1 stays in 0..255. The cast
        // truncates toward zero.
        return (int) (c1 * (1 - alphaRatio) + c2 * alphaRatio);
    }

    private void drawBrush(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, brushRadius, paint);
    }


    private void drawLightBorder(Canvas canvas) {
        // A stroke straddles its radius, so adding half the width puts the outline's inner edge
        // exactly on the brush edge.
        float radius = brushRadius + lightBorderWidth / 2;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(LIGHT_BRUSH_COLOR_BORDER_COLOR);
        paint.setStrokeWidth(lightBorderWidth);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    private void drawSelectedBorder(Canvas canvas) {
        // Same centering as the light border, minus 1 px so the ring slightly overlaps the brush.
        // For example, radius 20 and progress 4 give 21, so the stroke spans 19 to 23.
        float radius = brushRadius + progress / 2 - 1;

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(selectedBorderColor);
        paint.setStrokeWidth(progress);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Draw the selected sweep border on top of the selected border
        RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // For example, 0.25 gives 90 degrees; fractions are truncated to whole degrees.
        int sweepAngle = (int) (sweepFraction * 360);

        // Draw the arc
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(sweepColor);
        paint.setStrokeWidth(progress);
        // Canvas angles run clockwise from 3 o'clock, so a start of 270 puts the arc at 12
        // o'clock, sweeping clockwise.
        canvas.drawArc(rect, 270, sweepAngle, false, paint);
    }

    public int getBrushSelectedBorderColor() {
        return this.selectedBorderColor;
    }

    /**
     * Leaves progress and the sweep fractions as they are; they show again on the next selection.
     */
    public void deselect() {
        cancelAnimations();

        isSelected = false;
        invalidate();
    }


    /**
     * Set the brush color and the sweep fractions
     */
    public void setBrushColor(@ColorInt int color, float currentSweepFraction, float targetSweepFraction) {
        this.color = color;
        this.sweepFraction = currentSweepFraction;
        this.targetSweepFraction = targetSweepFraction;

        // Both thresholds read the same luminance: 220 and up gets the gray outline, and 170 and
        // up counts as medium.
        this.isLight = UiUtils.luminance(color) >= 220;

        // Calculate the correct selected border color for this brushview
        boolean isMediumBrush = (UiUtils.luminance(color) >= 170);
        // Medium and light brushes darken the ring with translucent black; darker brushes lighten
        // it with translucent white.
        int blendTargetColor = isMediumBrush ? 0x19000000 : 0xCCFFFFFF;
        this.selectedBorderColor = blendColors(color, blendTargetColor);

        // Calculate the sweep color that will be painted over the selection border
        blendTargetColor = isMediumBrush ? 0x80000000 : 0x66ffffff;
        // The arc blend uses a different alpha from the ring blend, so the arc stays visible on
        // top of the ring.
        this.sweepColor = blendColors(color, blendTargetColor);

        invalidate();
    }

    /**
     * Set the % of the ring that is colored
     */
    public void setSweepFractions(float currentSweepFraction, float targetSweepFraction) {
        // Does not redraw; the values show on the next draw or through animateSweep().
        this.sweepFraction = currentSweepFraction;
        this.targetSweepFraction = targetSweepFraction;
    }

    /**
     * Animates from the current fraction to the target over 150 ms, redrawing each frame. A
     * replaced animation stops where it was, and the new one starts from that fraction. The sweep
     * is only drawn while selected.
     */
    public void animateSweep() {
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }

        sweepAnimator = ValueAnimator.ofFloat(sweepFraction, targetSweepFraction);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweepAnimator.setDuration(150);
        sweepAnimator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawBrush(canvas);

        // The selection ring takes the place of the light outline, so the two are never drawn
        // together.
        if (!isSelected && this.isLight) {
            drawLightBorder(canvas);
        }

        if (isSelected) {
            drawSelectedBorder(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        centerX = w / 2f;
        centerY = h / 2f;
    }

    /**
     * Returns the animator without starting it; the caller must start it. isSelected turns true
     * only in onAnimationStart, so the ring stays hidden until then. The ring width grows from 0
     * to selectedBorderWidth over 250 ms.
     */
    public ValueAnimator startSelectAnimation() {
        if (selectAnimator != null) {
            selectAnimator.cancel();
        }

        selectAnimator = ValueAnimator.ofFloat(0, selectedBorderWidth);
        selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        selectAnimator.addListener(new AnimatorListenerAdapter() {
            // Kept per animator, so each run reports its own cancel state.
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                isSelected = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field so later cancels do not act on a finished animator.
                selectAnimator = null;
                if (selectedListener != null) {
                    selectedListener.onAnimationEnd(cancelled);
                }
            }
        });
        selectAnimator.setDuration(250);
        return selectAnimator;
    }

    /**
     * Shows the full-width ring at once, stopping any running selection or sweep animation.
     */
    public void select() {
        cancelAnimations();

        progress = selectedBorderWidth;
        isSelected = true;
        invalidate();
    }

    public void setOnSelectedAnimationEndListener(OnSelectedAnimationEndListener listener) {
        this.selectedListener = listener;
    }

    /**
     * cancelled is true when the select animation was cancelled before it finished.
     */
    public interface OnSelectedAnimationEndListener {
        void onAnimationEnd(boolean cancelled);
    }
}
