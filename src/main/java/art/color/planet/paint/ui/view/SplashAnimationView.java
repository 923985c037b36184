/*
 * Inflates the splash layout, scales the splash image to cover its image view, and shows a loading
 * section made of text, a bar and a Lottie animation. setLoading and setProgress store their value
 * and call refresh. When loading, refresh shows the section, updates the percentage and the bar
 * width, and starts the animation once. Otherwise it hides the section and clears the started
 * flag, so the next show plays the animation again. The view consumes its own clicks.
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
import art.color.planet.paint.utils.DensityUtils;

public class SplashAnimationView extends FrameLayout {

    private final AppCompatImageView imageView;
    private final AppCompatTextView loadingText;
    private final ConstraintLayout loadingLayout;
    private final AppCompatImageView loadingView;
    private final MyLottieAnimationView loadingLottie;
    /**
     * Keeps playAnimation from running again on every progress update; it is reset when loading
     * ends or the view is detached.
     */
    private boolean animationStarted = false;

    public SplashAnimationView(@NonNull Context context) {
        this(context, null);
    }

    private boolean loading = false;
    /**
     * Used as a fraction: 0.456 shows as 45 in the text because the cast truncates.
     */
    private float progress = 0;

    private void refresh() {
        if(loading) {
            loadingText.setVisibility(VISIBLE);
            loadingText.setText(DensityUtils.format(getContext().getString(R.string.gvessel_splash_loading_text), (int) (progress * 100)));
            loadingLayout.setVisibility(VISIBLE);
            loadingLottie.setVisibility(VISIBLE);
            if(!animationStarted) {
                loadingLottie.playAnimation();
                animationStarted = true;
            }
            final int start = DensityUtils.dp2px(0);
            final int end = DensityUtils.dp2px(DensityUtils.isTablet(getContext()) ? 352 : 230);
            // The bar width grows linearly from 0 to 230dp on phones or 352dp on tablets; progress
            // 0.5 on a phone gives 115dp.
            loadingView.getLayoutParams().width = (int) (start + (end - start) * progress);
            loadingView.setLayoutParams(loadingView.getLayoutParams());
        } else {
            loadingText.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
            loadingLottie.setVisibility(GONE);
            loadingLottie.clearAnimation();
            animationStarted = false;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        loadingLottie.clearAnimation();
        animationStarted = false;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        refresh();
    }

    public SplashAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_splash, this, true);

        imageView = findViewById(R.id.image);
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int vWidth  = imageView.getWidth();
                int vHeight = imageView.getHeight();
                float vRatio = 1.0f * vWidth / vHeight;
                // The image view has no size before its first layout, so the listener waits for a
                // positive width and height and then removes itself, so the bitmap is decoded
                // once.
                if(vWidth > 0 && vHeight > 0) {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
                    int bWidth  = bitmap.getWidth();
                    int bHeight = bitmap.getHeight();
                    float bRatio = 1.0f * bWidth / bHeight;
                    float ratio;
                    // Chooses the scale that covers the view: a relatively wider bitmap is fitted
                    // to the height, any other to the width. A 1000 by 2000 bitmap in a 1080 by
                    // 1920 view has ratios 0.5 and 0.5625, so the scale is 1.08 and the scaled
                    // height of 2160 runs past the bottom.
                    if(bRatio > vRatio) {
                        ratio = 1.0f * vHeight / bHeight;
                    } else {
                        ratio = 1.0f * vWidth / bWidth;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(ratio, ratio, 0, 0);
                    // Only horizontal centering is applied; the image stays aligned to the top, so
                    // any extra height is cut off at the bottom.
                    matrix.postTranslate((vWidth - bWidth * ratio) / 2, 0);
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(matrix);
                    imageView.setImageBitmap(bitmap);
                }
                // Returning false asks Android to skip the current drawing pass.
                return false;
            }
        });
        loadingText = findViewById(R.id.loading_text);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingView = findViewById(R.id.loading_view);
        loadingLottie = findViewById(R.id.loading_lottie);

        // Applies the initial not-loading state so the loading section starts hidden.
        refresh();

        setOnClickListener(v -> {
            // consume clicks so they don't reach the views underneath
        });
    }
}
