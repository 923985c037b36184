/*
 * Shows the splash screen: a background image scaled to fill the screen and an optional loading
 * indicator with text, a progress bar and a Lottie animation. The image is scaled once, inside a
 * pre-draw listener, as soon as the ImageView has a nonzero size. setLoading and setProgress store
 * their value and call updateLoadingState, which shows or hides the indicator and sets the bar
 * width from progress. animationStarted stops the Lottie from restarting on every progress update
 * and is reset when loading stops or the view is detached.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;

public class SplashView extends FrameLayout {
    private final AppCompatImageView splashImage;
    private final AppCompatTextView loadingText;
    private final ConstraintLayout loadingLayout;
    private final AppCompatImageView loadingView;
    private final MyLottieAnimationView loadingLottie;

    private boolean animationStarted = false;
    private boolean loading = false;
    private float progress = 0f;

    public SplashView(@NonNull Context context) {
        this(context, null);
    }

    public SplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_splash, this, true);
        splashImage = findViewById(R.id.image);
        // Returning false cancels the frame being drawn; once the view has a size, the listener
        // removes itself so it no longer runs.
        splashImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int vWidth = splashImage.getWidth();
                int vHeight = splashImage.getHeight();
                // Computed before the size check; with a zero height it is infinite or NaN, but it
                // is only used inside the check.
                float viewRatio = (vWidth * 1.0f) / vHeight;
                if (vWidth > 0 && vHeight > 0) {
                    splashImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
                    int bWidth = bmp.getWidth();
                    int bHeight = bmp.getHeight();
                    float bmRatio = (bWidth * 1.0f) / bHeight;
                    float scale;
                    // When the image is wider in ratio than the view, it is fitted to the view
                    // height and the sides overflow; otherwise it is fitted to the width and any
                    // overflow is at the bottom, since there is no vertical offset. Example: view
                    // 1080x1920 and bitmap 1000x1000 give scale 1.92, scaled width 1920 and dx
                    // (1080 - 1920) / 2 = -420, cropping 420 px from each side.
                    if (bmRatio > viewRatio) {
                        scale = (vHeight * 1.0f) / bHeight;
                    } else {
                        scale = (vWidth * 1.0f) / bWidth;
                    }
                    Matrix mat = new Matrix();
                    mat.postScale(scale, scale, 0, 0);
                    float dx = ((float) vWidth - scale * bWidth) / 2;
                    mat.postTranslate(dx, 0f);
                    splashImage.setScaleType(ImageView.ScaleType.MATRIX);
                    splashImage.setImageMatrix(mat);
                    splashImage.setImageBitmap(bmp);
                }
                return false;
            }
        });
        loadingText = findViewById(R.id.loading_text);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingView = findViewById(R.id.loading_view);
        loadingLottie = findViewById(R.id.loading_lottie);
        updateLoadingState();
        setOnClickListener(v -> {
        });
    }

    private void updateLoadingState() {
        if (loading) {
            loadingText.setVisibility(VISIBLE);
            // The percentage is truncated, so progress 0.456 shows 45.
            loadingText.setText(UiUtils.formatTemplate(getContext().getString(R.string.gvessel_splash_loading_text), (int) (progress * 100)));

            loadingLayout.setVisibility(VISIBLE);
            loadingLottie.setVisibility(VISIBLE);

            // Plays the animation only on the first update of a loading phase, so repeated
            // setProgress calls do not restart it.
            if (!animationStarted) {
                loadingLottie.playAnimation();
                animationStarted = true;
            }
            int start = UiUtils.dpToPx(0);
            // The bar grows from 0 toward 352 dp or 230 dp depending on whether the device is a tablet. Example:
            // progress 0.5 with 230 dp gives 115 dp in pixels.
            int end = UiUtils.dpToPx(UiUtils.isTablet(getContext()) ? 352 : 230);
            // progress is not clamped: 1 gives the full end width and larger values make the bar
            // wider. The cast truncates to whole pixels.
            loadingView.getLayoutParams().width = (int) (start + (end - start) * progress);
            // Assigning the params back makes the view request a new layout, so the changed width
            // takes effect.
            loadingView.setLayoutParams(loadingView.getLayoutParams());
        } else {
            loadingText.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
            loadingLottie.setVisibility(GONE);
            loadingLottie.clearAnimation();
            // Resetting the flag lets the animation play again the next time loading is turned on.
            animationStarted = false;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateLoadingState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingLottie.clearAnimation();
        // Same reset as when loading stops, so the animation plays again after the view is
        // reattached and loading is updated.
        animationStarted = false;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        updateLoadingState();
    }
}
