/*
 * Shows an image clipped to a circle and, in VIP mode, an orange gradient ring that slides around
 * it. draw renders the image into an offscreen layer and masks it with a cached alpha-only circle
 * using DST_IN. When the VIP flag is set, draw also strokes a rotated circle with a linear
 * gradient shifted by progress. startAnimation posts a runnable that advances progress from
 * elapsed wall-clock time each frame and reposts itself until animationPlaying is cleared.
 * onSizeChanged rebuilds the gradient.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.oil.paint.canvas.number.free.R;

public class CustomUserAvatarView extends AppCompatImageView {
    private float progress = 0.0F;
    private Bitmap clipBitmap;
    private LinearGradient linearGradient;
    private Matrix linearGradientMatrix = new Matrix();
    private float radius;
    private boolean showVIPStyle = false;
    /**
     * Milliseconds for progress to travel once from 0 to 1.
     */
    private static float DURATION = 3500.0F;
    private boolean animationPlaying = false;
    private StrokeAnimationTask strokeAnimationRunnable;
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix = new Matrix();

    public CustomUserAvatarView(@NonNull Context context) {
        super(context);
        init();
    }

    public CustomUserAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomUserAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // This dimension is both the ring's stroke width and the amount subtracted from the width
        // for the circle. A circle of radius (w - s)/2 stroked with width s has its outer edge at
        // exactly w/2, the edge of the view.
        radius = getContext().getResources().getDimensionPixelOffset(R.dimen.me_avatar_frame_width);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(radius);
    }


    public void startAnimation() {
        // Returning when a task already exists stops repeated calls from stacking runnables.
        // Nothing starts unless VIP style is on.
        if (strokeAnimationRunnable != null) {
            return;
        }
        if (!showVIPStyle) {
            return;
        }
        animationPlaying = true;
        strokeAnimationRunnable = new StrokeAnimationTask();
        post(strokeAnimationRunnable);
    }

    public void stopAnimation() {
        // Any posted task keeps running once more. Because the flag is false, it resets its clock
        // and does not repost. Clearing the reference lets a later startAnimation create a fresh
        // task.
        animationPlaying = false;
        strokeAnimationRunnable = null;
    }

    private class StrokeAnimationTask implements Runnable {
        private long lastTime = -1;

        @Override
        public void run() {
            if (animationPlaying) {
                // The first run only records the time, so the first frame does not jump.
                if (lastTime < 0) {
                    lastTime = System.currentTimeMillis();
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Example: 70 ms between frames adds 70/3500 = 0.02. The modulo drops whole
                    // cycles after a long pause, and subtracting the integer part keeps progress
                    // in [0, 1).
                    progress += (currentTime - lastTime) % DURATION * 1.0F / DURATION;
                    progress = progress - (int) progress;
                    lastTime = System.currentTimeMillis();
                }
                postOnAnimation(this);
            } else {
                lastTime = -1;
            }
            // This also runs on the final pass, so the view redraws once after the animation
            // stops.
            invalidate();
        }
    }

    private void createLinearGradient() {
        // The gradient spans from -width to width with alternating stops, so its pattern repeats
        // every half span, which is one view width. A shift of progress*width therefore looks the
        // same at progress 0 and at 1, and the loop shows no seam.
        linearGradient = new LinearGradient(-getWidth(), 0, getWidth(), 0, new int[]{
                Color.parseColor("#FF6124"),
                Color.parseColor("#FFC84A"),
                Color.parseColor("#FF6124"),
                Color.parseColor("#FFC84A"),
                Color.parseColor("#FF6124")
        },
                new float[]{0F, 0.25F, 0.5F, 0.75F, 1F}, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        createLinearGradient();
    }

    @Override
    public void draw(Canvas canvas) {

        if (getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) getDrawable();
            // Drawing a recycled bitmap throws, so the whole view, ring included, is skipped in
            // that case.
            if (bd.getBitmap() == null || bd.getBitmap().isRecycled()) {
                return;
            }
        }

        if (clipBitmap == null) {
            // The mask is built at the size of the first draw. ALPHA_8 stores coverage only:
            // inside the circle is opaque and outside is zero, so DST_IN removes the corners.
            clipBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
            Canvas maskCanvas = new Canvas(clipBitmap);
            maskCanvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, (getWidth() - radius) / 2.0F,
                    new Paint(Paint.ANTI_ALIAS_FLAG));
        }

        // The layer confines DST_IN to the image, so it does not clear content already behind the
        // view.
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.saveLayer(null, null);
        } else {
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        }

        super.draw(canvas);
        canvas.drawBitmap(clipBitmap, matrix, imagePaint);
        canvas.restore();

        if (showVIPStyle) {
            // The shift is set before the rotation. The 45° turn only makes the bands run
            // diagonally and keeps the ring centred on the view.
            linearGradientMatrix.setTranslate(this.progress * getWidth(), 0);
            this.linearGradient.setLocalMatrix(linearGradientMatrix);
            if (linearGradient != null) {
                framePaint.setShader(linearGradient);
                if (Build.VERSION.SDK_INT >= 21) {
                    canvas.saveLayer(null, null);
                } else {
                    canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
                }
                canvas.rotate(45.0F, getWidth() / 2.0F, getHeight() / 2.0F);
                canvas.drawCircle((getWidth()) / 2.0F, (getHeight()) / 2.0F, (getWidth() - radius) / 2.0F,
                        framePaint);
                canvas.restore();
            }
        } else {
            // Clearing the shader stops the paint from keeping a reference to the gradient while
            // VIP style is off.
            framePaint.setShader(null);
        }
    }

    public void showVIPStyle() {
        showVIPStyle = true;
        if (animationPlaying) {
            startAnimation();
        }
        invalidate();
    }

    public void hideVIPStyle() {
        showVIPStyle = false;
        stopAnimation();
        invalidate();
    }
}
