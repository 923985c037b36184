/*
 * Full-screen overlay for a brush gesture over a rectangular svg area. setSvgViewBox sets the
 * area, the stroke width and the travel needed for full progress, and onTouchEvent, getProgress
 * and onDraw all read these values. onTouchEvent collects points inside the area and adds their
 * step lengths to moveDistance; getProgress turns that total into the fraction shown by the
 * BrushProgressView pinned at the bottom. touchUp ends the stroke and reports the point list or a
 * cancellation to BrushCompleteListener. onDraw paints a dark layer with a hole over the area,
 * plus the stroke as gradient segments clipped to it, and show and dismiss fade the view's alpha.
 */
package art.color.planet.paint.paint.brush;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that lets the user paint a brush stroke inside the svg area and reports the collected points.
 */
public class PaintBrushView extends ConstraintLayout {
    /**
     * Holds the current stroke's points in order. The listener receives this same list object, so
     * a later reset or new ACTION_DOWN clears what it was given.
     */
    private final List<PointF> allPoints = new ArrayList<>();
    private final Path svgAreaPath = new Path();
    private final RectF svgRect = new RectF();
    /**
     * The whole view minus svgAreaPath, rebuilt in onSizeChanged and painted with bgPaint to
     * darken everything outside the area.
     */
    private final Path bgPath = new Path();
    private MyLottieAnimationView guideLtv;
    private BrushProgressView brushProgressView;
    /**
     * Applied to brushPaint in init (100). setSvgViewBox later updates this field and brushPaint,
     * and getBrushPaintWidth reads it.
     */
    public int brushPaintWidth = 100;
    private final int backgroundColor = Color.parseColor("#E6000000");
    private final int startPaintColor = Color.parseColor("#1086F3");
    private final int endPaintColor = Color.parseColor("#4CE699");
    private BrushCompleteListener brushCompleteListener;
    /**
     * Total stroke travel in pixels, kept as a double so fractional travel of earlier moves is not
     * lost. Progress counts whole pixels of it.
     */
    private double moveDistance;
    /**
     * The travel that counts as full progress: 1.5 times the svg area width, set by setSvgViewBox.
     */
    private int maxPaintDistance;
    private Paint bgPaint;
    private final Paint brushPaint;
    private final Path brushPath;
    ValueAnimator showAnim = null;
    ValueAnimator dismissAnim = null;

    /**
     * Progress at or below this value is reported as 0, and no stroke is drawn.
     */
    private static final float minShortDistanceRadio = 0.01f;
    /**
     * The largest difference between successive BrushGeometry.angleBetween values at which a short
     * step still counts as continuing straight; such steps are skipped.
     */
    private static final float minSlopRadiusInShortDistance = 1f;
    /**
     * Moves shorter than this from the last point are ignored.
     */
    private static final float minStepNextP = 2f;
    /**
     * True while no stroke is active. ACTION_DOWN clears it and touchUp sets it, so touchUp
     * ignores calls after the stroke has ended.
     */
    private boolean isTouchUp = true;

    private final ArgbEvaluator argbEvaluator;

    public interface BrushCompleteListener {
        void onPointsUpdated(@NonNull List<PointF> points);

        void onBrushCancelled();
    }

    public PaintBrushView(Context context) {
        this(context, null);
    }

    public PaintBrushView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        brushPaint = new Paint();
        brushPath = new Path();
        argbEvaluator = new ArgbEvaluator();
        init();
    }


    public void setBrushCompleteListener(BrushCompleteListener listener) {
        brushCompleteListener = listener;
    }

    /**
     * For example, an area 800 px wide gives a stroke width of 80 and a maxPaintDistance of 1200.
     */
    public void setSvgViewBox(RectF rectF) {
        brushPaintWidth = (int) (rectF.width() * .1f);
        brushPaint.setStrokeWidth(brushPaintWidth);
        maxPaintDistance = (int) (rectF.width() * 1.5f);
        svgRect.set(rectF);
        svgAreaPath.reset();
        svgAreaPath.addRect(rectF, Path.Direction.CCW);
        // Rebuilds bgPath at the current size so the hole follows the new area without waiting for
        // a layout change.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public int getBrushPaintWidth() {
        return brushPaintWidth;
    }

    /**
     * Draws each consecutive pair of points as its own path so that each segment can take its own
     * color.
     */
    private void drawLine(Canvas canvas) {
        if (allPoints.isEmpty()) return;
        float progress = getProgress();
        if (progress <= minShortDistanceRadio) return;
        int size = allPoints.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) continue;
            // Color runs along the stroke scaled by progress. With 11 points and progress 0.5, the
            // last segment gets 10/11 × 0.5 ≈ 0.45 of the way from startPaintColor to
            // endPaintColor, so endPaintColor is reached only at progress 1.
            int currentColor = getCurrentColor(i * 1.0f / size * getProgress());
            brushPath.reset();
            brushPath.moveTo(allPoints.get(i - 1).x, allPoints.get(i - 1).y);
            brushPath.lineTo(allPoints.get(i).x, allPoints.get(i).y);
            brushPaint.setColor(currentColor);
            canvas.drawPath(brushPath, brushPaint);
        }
    }

    private int getCurrentColor(float fraction) {
        return (int) argbEvaluator.evaluate(fraction, startPaintColor, endPaintColor);
    }

    private void init() {
        brushPaint.setStrokeCap(Paint.Cap.ROUND);//画笔的末梢会变成半圆形
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setAntiAlias(true);//抗锯齿
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(brushPaintWidth);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(backgroundColor);

        {//progress
            brushProgressView = new BrushProgressView(getContext());
            // Full width (-1 is MATCH_PARENT), 70 dp tall on tablets and 50 dp otherwise.
            LayoutParams params = new LayoutParams(-1, UiUtils.dpToPx(UiUtils.isTablet(getContext()) ? 70f : 50f));
            brushProgressView.setLayoutParams(params);
            brushProgressView.setId(View.generateViewId());
            addView(brushProgressView);
            // The close button clears and hides the view, then tells the listener the brush was
            // cancelled.
            brushProgressView.setCloseButtonClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelBrush();
                    if (brushCompleteListener != null) {
                        brushCompleteListener.onBrushCancelled();
                    }
                }
            });

            ConstraintSet set = new ConstraintSet();
            set.clone(this);
            // Pins the progress bar to this layout's bottom edge.
            set.connect(brushProgressView.getId(), ConstraintSet.BOTTOM, this.getId(), ConstraintSet.BOTTOM);
            set.applyTo(this);
        }
    }

    /**
     * Clears the stroke, detaches any listener from the view's property animator and hides the
     * view; both the close button and the end of dismiss use it.
     */
    private void cancelBrush() {
        reset();
        ViewCompat.animate(PaintBrushView.this).setListener(null);
        setVisibility(View.GONE);
    }

    private void resetGuide(PointF pointF) {
        // remove guide when touch guide region
        if (guideLtv == null) return;
        // Marking the guide as shown here means later calls to show do not add it again.
        if (svgRect.contains(pointF.x, pointF.y)) {
            guideLtv.cancelAnimation();
            guideLtv.setVisibility(GONE);
            guideLtv = null;
            BrushCounter.markGuideShown();
        }
    }

    private void setBrushProgress() {
        brushProgressView.setProgress(getProgress());
    }

    /**
     * Centers a looping guide animation over the svg area, at 0.8 of the area's size on tablets
     * and full size otherwise; does nothing if a guide is already present.
     */
    private void showBrushGuide() {
        if (guideLtv != null) return;
        guideLtv = new MyLottieAnimationView(getContext());
        guideLtv.setId(generateViewId());
        guideLtv.setScale(.3f);
        guideLtv.setImageAssetsFolder("brush/guide/images");
        guideLtv.setAnimation("brush/guide/data.json");
        // repeat forever, restarting from the beginning
        guideLtv.setRepeatCount(-1);
        guideLtv.setRepeatMode(1);
        guideLtv.playAnimation();
        addView(guideLtv);
        float guideScale = UiUtils.isTablet(getContext()) ? 0.8f : 1f;
        LayoutParams params = new LayoutParams((int) (svgRect.width() * guideScale), (int) (svgRect.height() * guideScale));
        guideLtv.setLayoutParams(params);
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.connect(guideLtv.getId(), ConstraintSet.TOP, this.getId(), ConstraintSet.TOP);
        // The margins center the scaled guide: a top of 100 and a height of 500 at scale 0.8 give
        // 100 + 500 × 0.2 / 2 = 150.
        set.setMargin(guideLtv.getId(), ConstraintSet.TOP, (int) (svgRect.top + svgRect.height() * (1 - guideScale) / 2));
        set.connect(guideLtv.getId(), ConstraintSet.LEFT, this.getId(), ConstraintSet.LEFT);
        set.setMargin(guideLtv.getId(), ConstraintSet.LEFT, (int) (svgRect.left + svgRect.width() * (1 - guideScale) / 2));
        set.applyTo(this);
    }

    /**
     * Ends a stroke. With no listener it only marks the stroke ended, and after the stroke has
     * ended it does nothing. One point or fewer reports a cancellation, and a null point (from
     * finishBrush) reports the points as they are. Otherwise the distance to the given point is
     * added, and the stroke is either cleared while progress is still 0 or extended by that point
     * and reported.
     */
    private void touchUp(PointF pointF) {
        if (brushCompleteListener == null) {
            isTouchUp = true;
            return;
        }
        if (isTouchUp) return;
        if (allPoints.size() <= 1) {
            isTouchUp = true;
            brushCompleteListener.onBrushCancelled();
            return;
        }
        if (null == pointF) {
            brushCompleteListener.onPointsUpdated(allPoints);
            isTouchUp = true;
            return;
        }

        double distance = BrushGeometry.distanceF(allPoints.get(allPoints.size() - 1), pointF);
        moveDistance += distance;
        if (allPoints.size() == 1 && !svgRect.contains(pointF.x, pointF.y)) {
            return;
        }
        setBrushProgress();
        // With maxPaintDistance 1200, 12 px of travel or less gives 0.01 and so progress 0, and
        // such a tiny stroke is cleared without a callback.
        if (0f == getProgress() && null != brushCompleteListener) {
            reset();
            postInvalidate();
        } else {
            allPoints.add(pointF);
            postInvalidate();
            if (null != brushCompleteListener) {
                brushCompleteListener.onPointsUpdated(allPoints);
            }
            isTouchUp = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay is drawn first and the stroke is clipped to svgRect, so the stroke never
        // covers the darkened area.
        canvas.drawPath(bgPath, bgPaint);

        canvas.save();
        canvas.clipRect(svgRect);

        drawLine(canvas);

        canvas.restore();
    }

    public float getProgress() {
        // Counts whole pixels only, so 600.7 px over 1200 gives 0.5. The value is not clamped, so
        // the final step can push it past 1.
        float progress = (int) moveDistance * 1f / maxPaintDistance;
        return progress <= minShortDistanceRadio ? 0 : progress;
    }

    public void finishBrush() {
        touchUp(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // reset leaves the path's start at the origin, so these lines outline the whole view.
        bgPath.reset();
        bgPath.lineTo(w, 0);
        bgPath.lineTo(w, h);
        bgPath.lineTo(0, h);
        bgPath.close();
        // The hole matches svgAreaPath. setSvgViewBox also rebuilds it through this method.
        bgPath.op(svgAreaPath, Path.Op.DIFFERENCE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The point is in view-local coordinates, the same space as svgRect.
        final PointF pointF = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch discards the previous stroke.
                reset();
                isTouchUp = false;
                allPoints.add(pointF);
                break;
            case MotionEvent.ACTION_MOVE:
                // With no points yet, the step counts as exactly minStepNextP, which passes the
                // check below.
                double distance = allPoints.size() > 0 ? BrushGeometry.distanceF(allPoints.get(allPoints.size() - 1), pointF) : minStepNextP;
                if (distance < minStepNextP) return true;
                resetGuide(pointF);
                // Once there are more than two points, leaving svgRect or reaching progress 1 ends
                // the stroke through touchUp.
                if (allPoints.size() > 2 && !isTouchUp) {
                    double angle1 = BrushGeometry.angleBetween(allPoints.get(allPoints.size() - 1), pointF);
                    double angle2 = BrushGeometry.angleBetween(allPoints.get(allPoints.size() - 1), allPoints.get(allPoints.size() - 2));
                    if (svgRect.contains(pointF.x, pointF.y)) {
                        if (getProgress() < 1) {
                            // A step of 20 px or less that keeps the previous direction within
                            // minSlopRadiusInShortDistance is neither recorded nor counted toward
                            // progress.
                            if (Math.abs(angle1 - angle2) <= minSlopRadiusInShortDistance && distance <= 20f) {
                                break;
                            }
                            moveDistance += distance;
                            setBrushProgress();
                            allPoints.add(pointF);
                            postInvalidate();
                        } else {
                            touchUp(pointF);
                        }
                    } else {
                        touchUp(pointF);
                    }
                } else if (svgRect.contains(pointF.x, pointF.y) && !isTouchUp && getProgress() <= 1f) {
                    moveDistance += distance;
                    setBrushProgress();
                    allPoints.add(pointF);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only the lifting of the first pointer ends the stroke; other pointers are
                // ignored.
                if (event.getActionIndex() == 0) {
                    touchUp(pointF);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchUp(pointF);
                break;
            default:
                break;
        }
        // The view consumes every touch event, including ignored short moves.
        return true;
    }

    /**
     * Leaves isTouchUp and the progress bar as they are.
     */
    public void reset() {
        brushPath.reset();
        allPoints.clear();
        moveDistance = 0;
    }

    /**
     * Stops a running show fade, then fades alpha from 1 to 0 over 300 ms; when the fade ends the
     * view is hidden and cleared. The animator is created once and reused.
     */
    public void dismiss() {
        if (showAnim != null) {
            if (showAnim.isRunning() || showAnim.isStarted()) {
                showAnim.removeAllUpdateListeners();
                showAnim.removeAllListeners();
                showAnim.cancel();
            }
        }
        if (dismissAnim == null) {
            dismissAnim = ValueAnimator.ofFloat(1, 0f);
            dismissAnim.setDuration(300);
        }
        reset();
        // Listeners from an earlier call are dropped before new ones are added to the reused animator.
        dismissAnim.removeAllUpdateListeners();
        dismissAnim.removeAllListeners();
        dismissAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
            }
        });
        dismissAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.GONE);
                cancelBrush();
            }
        });
        dismissAnim.start();
    }

    /**
     * Stops a running dismiss fade and removes its listeners first, so its end listener cannot
     * hide the view. It then makes the view visible and fades it in over 300 ms, adding the guide
     * after the fade if BrushCounter reports it not yet shown.
     */
    public void show() {
        if (dismissAnim != null) {
            if (dismissAnim.isRunning() || dismissAnim.isStarted()) {
                dismissAnim.removeAllUpdateListeners();
                dismissAnim.removeAllListeners();
                dismissAnim.cancel();
            }
        }
        if (showAnim == null) {
            showAnim = ValueAnimator.ofFloat(0f, 1);
            showAnim.setDuration(300);
        }
        setVisibility(VISIBLE);
        showAnim.removeAllUpdateListeners();
        showAnim.removeAllListeners();
        showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
            }
        });
        showAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!BrushCounter.isGuideShown()) {
                    showBrushGuide();
                }
            }
        });
        showAnim.start();
        brushProgressView.setProgress(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancel running animations
        ViewCompat.animate(PaintBrushView.this).cancel();
        this.clearAnimation();
    }
}
