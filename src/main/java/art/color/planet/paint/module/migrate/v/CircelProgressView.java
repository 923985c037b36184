/*
 * Draws a circular progress indicator: a filled disc, a pie wedge that grows clockwise from the
 * top in proportion to progress, and the percentage centred in bold text. Callers either set the
 * fraction directly or animate to it. Both paths store the value in one field and invalidate, so
 * onDraw repaints from that field.
 */
package art.color.planet.paint.module.migrate.v;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import art.color.planet.paint.utils.DensityUtils;

public class CircelProgressView extends View {

    /**
     * Completion fraction read by onDraw, where 1 gives a full 360-degree wedge and the text 100%.
     */
    private float progress = 0;
    private ValueAnimator animator;

    public CircelProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetProgress() {
        progress = 0;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Cancelling any running animator and starting from the current field value lets a new target
     * continue from what was last drawn instead of jumping. Each frame overwrites progress and
     * redraws.
     */
    public void animateProgress(float newProgress) {
        float currentProgress = progress;
        if (animator != null) {
            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(currentProgress, newProgress);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        RectF rectF = new RectF(0, 0, w, h);

        Paint bgPaiter = new Paint();
        bgPaiter.setStyle(Paint.Style.FILL);
        bgPaiter.setAntiAlias(true);
        bgPaiter.setColor(Color.parseColor("#F6F6F6"));
        // Centre and radius come from integer division of the view size, so the disc's diameter
        // equals the view width.
        canvas.drawCircle(w / 2, h / 2, w / 2, bgPaiter);

        // For example, progress 0.25 gives 90 degrees. drawArc starts at 270 (the top) and sweeps
        // clockwise to the right edge, and useCenter makes it a pie slice.
        int angle = (int) (360 * progress);


        Paint progressPaiter = new Paint();
        progressPaiter.setStyle(Paint.Style.FILL);
        progressPaiter.setAntiAlias(true);
        progressPaiter.setColor(Color.parseColor("#DFEEFF"));
        canvas.drawArc(rectF, 270, angle, true, progressPaiter);

        Paint progressTxtPaiter = new Paint();
        progressTxtPaiter.setStyle(Paint.Style.FILL);
        progressTxtPaiter.setColor(Color.parseColor("#1575D9"));
        progressTxtPaiter.setStrokeWidth(8);
        progressTxtPaiter.setTextSize(DensityUtils.dp2px(12));
        progressTxtPaiter.setTypeface(Typeface.DEFAULT_BOLD);
        progressTxtPaiter.setTextAlign(Paint.Align.CENTER);

        // The cast truncates, so 0.999 shows 99%.
        String txt = String.valueOf((int) (progress * 100)) + "%";
        Paint.FontMetrics metrics = progressTxtPaiter.getFontMetrics();
        // Offsets the baseline from the centre by half the font height minus its descent, which
        // centres the glyph box vertically.
        float baseY = rectF.centerY() + (metrics.bottom - metrics.top) / 2 - metrics.bottom;

        canvas.drawText(txt, rectF.centerX(), baseY, progressTxtPaiter);

    }

}
