/*
 * Paints the text of a TextView with a sliding orange gradient while VIP style is on.
 * onSizeChanged builds a gradient spanning from -width to width. A self-reposting runnable
 * advances progress within [0, 1) each frame while animationPlaying is set. draw installs the
 * gradient on the text paint, shifted by progress*width, before TextView draws.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class CustomUserNameView extends AppCompatTextView {
    private float progress = 0.0F;
    private LinearGradient linearGradient;
    private Matrix linearGradientMatrix = new Matrix();
    private boolean showVIPStyle = false;
    /**
     * Milliseconds for progress to travel once from 0 to 1.
     */
    private static float DURATION = 3500.0F;
    private boolean animationPlaying = false;
    private TextAnimationTask textAnimationRunnable;

    public CustomUserNameView(@NonNull Context context) {
        super(context);
    }

    public CustomUserNameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomUserNameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        // An existing task blocks a second one, and nothing starts unless VIP style is on.
        if (textAnimationRunnable != null) {
            return;
        }
        if (!showVIPStyle) {
            return;
        }
        animationPlaying = true;
        textAnimationRunnable = new TextAnimationTask();
        post(textAnimationRunnable);
    }

    public void stopAnimation() {
        // A pending task sees the cleared flag on its next run, resets its clock and stops
        // reposting.
        animationPlaying = false;
        textAnimationRunnable = null;
    }

    private class TextAnimationTask implements Runnable {
        private long lastTime = -1;

        @Override
        public void run() {
            if (animationPlaying) {
                if (lastTime < 0) {
                    lastTime = System.currentTimeMillis();
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Example: 35 ms elapsed adds 35/3500 = 0.01. The fractional step keeps
                    // progress in [0, 1) even after pauses longer than one cycle.
                    progress += (currentTime - lastTime) % DURATION * 1.0F / DURATION;
                    progress = progress - (int) progress;
                    lastTime = System.currentTimeMillis();
                }
                postOnAnimation(this);
            } else {
                lastTime = -1;
            }
            invalidate();
        }
    }

    private void createLinearGradient() {
        // Five alternating stops over a span of two widths repeat every view width, so the sliding
        // gradient loops without a seam.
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
        if (showVIPStyle) {
            // Example: at progress 0.5 on a 400px-wide view, the gradient is shifted 200px to the
            // right.
            linearGradientMatrix.setTranslate(this.progress * getWidth(), 0);
            this.linearGradient.setLocalMatrix(linearGradientMatrix);
            if (linearGradient != null) {
                // While a shader is set, it replaces the paint's colour for the glyphs, so the
                // current text colour is not used.
                getPaint().setShader(linearGradient);
            }
        } else {
            // Without a shader the text falls back to its normal text colour.
            getPaint().setShader(null);
        }
        super.draw(canvas);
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
