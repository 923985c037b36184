package art.color.planet.paint.paint.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that the user zooms with two fingers, drags, flings and double-taps. It always
 * draws through a matrix made of two parts: the base matrix places the drawable at rest, and the
 * zoom matrix holds the user's zoom and pan on top of it (draw matrix = zoom after base).
 * <p>
 * At rest the drawable is shown at a third of its intrinsic size, centred on the centre point
 * (the view centre until setCenterPointF). Drawables for this view are rendered at three times
 * the size they are meant to show at (see CustomSvgImageView.setSVG), so zooming in to 3 still
 * shows their pixels one to one. The scale value is the zoom relative to rest: 1 at rest, from
 * 0.8 to 30.
 * <p>
 * Single taps are reported in view coordinates once they are known not to start a double tap.
 * A double tap zooms to 3 around the tap, or back to rest when already zoomed that far.
 */
public class CustomZoomImageView extends AppCompatImageView {
    private static final float DRAWABLE_DENSITY = 3f;
    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_SCALE = 30f;
    private static final float DOUBLE_TAP_SCALE = 3f;
    private static final long ZOOM_DURATION = 300;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private PointF centerPointF;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final FlingRunnable flingRunnable;
    private ValueAnimator zoomAnimator;
    private boolean moving = false;
    private float lastNotifiedScale = 1;
    private OnViewTapListener onViewTapListener;
    private OnScaleChangedListener onScaleChangedListener;
    private OnMovingStateChangedListener onMovingStateChangedListener;

    public CustomZoomImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomZoomImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        flingRunnable = new FlingRunnable(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                setMoving(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScaleValue();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds(zoomMatrix);
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setMoving(true);
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds(zoomMatrix);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                return flingRunnable.fling(-Math.round(velocityX), -Math.round(velocityY));
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Matrix target = new Matrix();
                if (getScaleValue() < DOUBLE_TAP_SCALE) {
                    // zooms around the tap, so the tapped point stays under the finger
                    float factor = DOUBLE_TAP_SCALE / getScaleValue();
                    target.set(zoomMatrix);
                    target.postScale(factor, factor, e.getX(), e.getY());
                    keepInBounds(target);
                }
                animateZoom(target, ZOOM_DURATION, null);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelMotion();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && flingRunnable.isFinished()
                && (zoomAnimator == null || !zoomAnimator.isRunning())) {
            setMoving(false);
        }
        return true;
    }

    /**
     * Every scale type draws through the zoom matrix, with the drawable centred on the centre
     * point.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * A new drawable starts at rest.
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while the ImageView constructor sets a drawable from XML
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
    }

    /**
     * Where the drawable is centred at rest, in view coordinates; also resets the zoom.
     */
    public void setCenterPointF(PointF centerPointF) {
        this.centerPointF = new PointF(centerPointF.x, centerPointF.y);
        updateBaseMatrix();
    }

    private PointF centerPoint() {
        return centerPointF != null ? centerPointF : new PointF(getWidth() / 2f, getHeight() / 2f);
    }

    private void updateBaseMatrix() {
        cancelMotion();
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            PointF center = centerPoint();
            float scale = 1f / DRAWABLE_DENSITY;
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(center.x - drawable.getIntrinsicWidth() * scale / 2f,
                    center.y - drawable.getIntrinsicHeight() * scale / 2f);
        }
        applyMatrix();
    }

    /**
     * The matrix placing the drawable at rest. The view's own, not a copy.
     */
    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * Drawable to view coordinates as currently drawn. The view's own, not a copy; it changes on
     * the next zoom or pan.
     */
    public Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        return drawMatrix;
    }

    /**
     * The zoom relative to rest.
     */
    public float getScaleValue() {
        zoomMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * View pixels per drawable pixel as currently drawn.
     */
    public float getDrawScaleValue() {
        getDrawMatrix().getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * The drawable's bounds at rest, in view coordinates; empty without a drawable.
     */
    public RectF getBaseRectF() {
        RectF rect = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            baseMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Width of the drawable at rest, in view pixels.
     */
    public float getDisplayWidth() {
        return getBaseRectF().width();
    }

    /**
     * Animates to the scale with the point brought to the centre point, as far as the bounds
     * allow. x and y are in view coordinates at rest (drawable coordinates mapped by the base
     * matrix).
     */
    public void showZoomAnimation(float x, float y, float scale) {
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        PointF center = centerPoint();
        Matrix matrix = new Matrix();
        matrix.setScale(target, target);
        matrix.postTranslate(center.x - x * target, center.y - y * target);
        keepInBounds(matrix);
        animateZoom(matrix, ZOOM_DURATION, null);
    }

    /**
     * Animates back to rest over duration ms, then runs endAction (which may be null). It runs
     * also when the animation is cut short.
     */
    public void playResetAnimation(long duration, @Nullable Runnable endAction) {
        animateZoom(new Matrix(), duration, endAction);
    }

    private void animateZoom(Matrix target, long duration, @Nullable final Runnable endAction) {
        cancelMotion();
        final float[] from = new float[9];
        final float[] to = new float[9];
        final float[] values = new float[9];
        zoomMatrix.getValues(from);
        target.getValues(to);
        zoomAnimator = ValueAnimator.ofFloat(0f, 1f);
        zoomAnimator.setDuration(duration);
        zoomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    values[i] = from[i] + (to[i] - from[i]) * fraction;
                }
                zoomMatrix.setValues(values);
                applyMatrix();
            }
        });
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setMoving(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setMoving(false);
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        zoomAnimator.start();
    }

    /**
     * Stops a running zoom animation or fling.
     */
    private void cancelMotion() {
        if (zoomAnimator != null) {
            ValueAnimator animator = zoomAnimator;
            zoomAnimator = null;
            animator.cancel();
        }
        if (flingRunnable != null) {
            flingRunnable.cancel();
        }
    }

    /**
     * Along each axis a drawable smaller than the view is centred on the centre point; a larger
     * one may not leave a gap at the view's edges.
     */
    private void keepInBounds(Matrix zoom) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoom);
        matrix.mapRect(rect);
        PointF center = centerPoint();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = center.x - rect.centerX();
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = center.y - rect.centerY();
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        zoom.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        setImageMatrix(getDrawMatrix());
        float scale = getScaleValue();
        if (scale != lastNotifiedScale) {
            lastNotifiedScale = scale;
            if (onScaleChangedListener != null) {
                onScaleChangedListener.onScaleChanged(scale);
            }
        }
    }

    private void setMoving(boolean moving) {
        if (this.moving != moving) {
            this.moving = moving;
            if (onMovingStateChangedListener != null) {
                onMovingStateChangedListener.onMovingStateChanged(moving);
            }
        }
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        this.onScaleChangedListener = listener;
    }

    public void setOnMovingStateChangedListener(OnMovingStateChangedListener listener) {
        this.onMovingStateChangedListener = listener;
    }

    /**
     * Moves the zoom matrix along an OverScroller fling, one step per animation frame.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller;
        private int currentX;
        private int currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        /**
         * Positions are how far the drawable's left/top edge lies left of/above the view's; the
         * fling runs only along an axis where the drawable is larger than the view.
         */
        boolean fling(int velocityX, int velocityY) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return false;
            }
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getDrawMatrix().mapRect(rect);
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX = startX;
            int maxX = startX;
            int minY = startY;
            int maxY = startY;
            if (rect.width() > getWidth()) {
                minX = 0;
                maxX = Math.round(rect.width() - getWidth());
            }
            if (rect.height() > getHeight()) {
                minY = 0;
                maxY = Math.round(rect.height() - getHeight());
            }
            if (minX == maxX && minY == maxY) {
                return false;
            }
            currentX = startX;
            currentY = startY;
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            setMoving(true);
            postOnAnimation(this);
            return true;
        }

        boolean isFinished() {
            return scroller.isFinished();
        }

        void cancel() {
            scroller.forceFinished(true);
            removeCallbacks(this);
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                setMoving(false);
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            zoomMatrix.postTranslate(currentX - newX, currentY - newY);
            applyMatrix();
            currentX = newX;
            currentY = newY;
            postOnAnimation(this);
        }
    }

    public interface OnViewTapListener {
        void onViewTap(float x, float y);
    }

    public interface OnScaleChangedListener {
        void onScaleChanged(float scale);
    }

    public interface OnMovingStateChangedListener {
        void onMovingStateChanged(boolean start);
    }
}
