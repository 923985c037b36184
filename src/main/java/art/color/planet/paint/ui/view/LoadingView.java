/*
 * Loading indicator that is either a pair of custom images, of which only the outer one spins, or
 * the platform ProgressBar, chosen once from XML attributes in the constructor. startLoading and
 * stopLoading post the spin change to the view's queue. Detaching stops the spin, and attaching
 * restarts it only when alwaysLoading is set.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.oil.paint.canvas.number.free.R;

public class LoadingView extends FrameLayout {
    private static final String TAG = LoadingView.class.getSimpleName();
    private AppCompatImageView outerImage;
    private AppCompatImageView innerImage;
    private AppCompatImageView systemLoadingBg;
    private ProgressBar systemLoadingBar;
    private Animation spinAnimation;
    boolean useSystemLoading;
    boolean showSystemBg;
    int tintColor;
    private boolean alwaysLoading = false;

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this, true);
        outerImage = (AppCompatImageView) findViewById(R.id.loading_outter);
        innerImage = (AppCompatImageView) findViewById(R.id.loading_inner);
        systemLoadingBg = (AppCompatImageView) findViewById(R.id.system_loading_bg);
        systemLoadingBar = (ProgressBar) findViewById(R.id.system_loading);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);
        // attribute indices: 0 tint color, 1 system background, 2 use system view
        useSystemLoading = array.getBoolean(2, false);
        showSystemBg = array.getBoolean(1, false);
        tintColor = array.getColor(0, Color.parseColor("#DFDFDF"));
        array.recycle();

        outerImage.setVisibility(useSystemLoading ? GONE : VISIBLE);
        innerImage.setVisibility(useSystemLoading ? GONE : VISIBLE);
        systemLoadingBar.setVisibility(useSystemLoading ? VISIBLE : GONE);
        // The background image's visibility is independent of useSystemLoading, so it can show
        // behind either indicator.
        systemLoadingBg.setVisibility(showSystemBg ? VISIBLE : GONE);
        // setIndeterminateTintList exists only from Lollipop, so older devices keep the bar's
        // default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemLoadingBar.setIndeterminateTintList(ColorStateList.valueOf(tintColor));
        }

        spinAnimation = AnimationUtils.loadAnimation(context, R.anim.paint_loading);
        // A linear interpolator gives the spin a constant speed, with no easing at each turn.
        spinAnimation.setInterpolator(new LinearInterpolator());
    }

    private void stopSpin() {
        outerImage.clearAnimation();
    }

    private void startSpin() {
        // Only the outer image animates. With useSystemLoading that image is GONE, so the spin has
        // no visible effect, and the ProgressBar animates on its own.
        outerImage.startAnimation(spinAnimation);
    }

    public void stopLoading() {
        // Posting defers the change to the UI thread after pending work, so these methods can be
        // called from other threads, and queued calls run in the order made.
        post(new Runnable() {
            @Override
            public void run() {
                stopSpin();
            }
        });
    }

    public void startLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                startSpin();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (alwaysLoading) {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always clears the spin, and only alwaysLoading restarts it on attach, so a
        // spin started through startLoading is not resumed after reattaching.
        stopSpin();
    }

    /**
     * Takes effect at the next attach only; it neither starts nor stops a spin now.
     */
    public void setAlwaysLoading(boolean alwaysLoading) {
        this.alwaysLoading = alwaysLoading;
    }
}
