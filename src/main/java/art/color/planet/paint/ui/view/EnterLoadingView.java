/*
 * Shows a loading screen for opening a painting: a pulsing thumbnail with looping Lottie layers, a
 * progress bar whose width follows a 0–1 value, and a status text with cycling dots. Callers drive
 * progress through stages: restartLoading goes to 0.1 (or straight to 0.85 when slow),
 * setDownloadProgress maps a download into 0.1–0.85, startFinalProgress goes to 0.95, and finish
 * goes to 1 and then calls back. Every update passes through applyProgress, which restarts a
 * two-second watchdog. If no update arrives in time, the text switches to a slow-connection
 * message that refreshes every 200 ms until progress resumes or isFailed is set. showFailure and
 * restartLoading swap between the failure and normal layouts.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import logging.core.Logger2;

public class EnterLoadingView extends FrameLayout {
    private ViewGroup normalLayout;
    private ViewGroup failLayout;
    private TextView loadingText;

    private final ImageView thumbnail;
    private final MyLottieAnimationView backLottieView;
    private final MyLottieAnimationView frontLottieView;
    private int screenWidth;

    private final View progressImageView;
    private final View progressBgView;
    private MyLottieAnimationView pigmentView;
    private View thumbnailShadow;
    /**
     * Kept as one instance from the progress view; updateProgressWidth changes its width and
     * reapplies it on every update.
     */
    private final ConstraintLayout.LayoutParams progressLayoutParams;

    /**
     * Width the progress view had in the layout, captured at its first pre-draw; the bar is never
     * drawn narrower than this, so 0% still shows a stub.
     */
    private int minProgressWidth;
    /**
     * Grows by one per text update; only its value modulo 3 is used, to pick the dot suffix.
     */
    private int dotCount;
    /**
     * True while the slow-connection text loop runs; set by showSlowTipRunnable and cleared by any
     * progress update or by the finish animation.
     */
    private boolean isSlowLoading;
    /**
     * Stops the slow-text loop from rescheduling; set by showFailure and by finish, and cleared
     * only by restartLoading.
     */
    private boolean isFailed;

    public EnterLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_enter_loading_view, this, true);
        normalLayout = findViewById(R.id.loading_normal);
        failLayout = findViewById(R.id.loading_fail);
        loadingText = findViewById(R.id.loading_text);
        thumbnail = findViewById(R.id.thumbnail);
        backLottieView = findViewById(R.id.backLottie);
        frontLottieView = findViewById(R.id.frontLottie);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        Logger2.e("w:%s", screenWidth);

        progressImageView = findViewById(R.id.progressImageView);
        progressBgView = findViewById(R.id.progressBgView);
        pigmentView = findViewById(R.id.pigmentView);
        thumbnailShadow = findViewById(R.id.thumbnail_shadow);
        progressLayoutParams = (ConstraintLayout.LayoutParams) progressImageView.getLayoutParams();
        // Reads the width only after the view has been laid out, then unregisters itself;
        // returning false cancels that single draw pass.
        progressImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                progressImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                minProgressWidth = progressImageView.getLayoutParams().width;
                return false;
            }
        });

    }

    /**
     * Cycles through three suffixes of equal length so the text keeps its width: the first call
     * (dotCount 1) gives ".. ", then "...", then ".  ", and then repeats.
     */
    private String getSuffix() {
        dotCount++;
        switch (dotCount % 3) {
            case 1:
                return ".. ";
            case 2:
                return "...";
        }
        return ".  ";
    }

    /**
     * Converts a 0–1 fraction to pixels of the background track, clamped below by
     * minProgressWidth; e.g. a 400 px track at 0.1 gives 40 px, raised to 60 if the minimum is 60.
     */
    private void updateProgressWidth(float progress) {
        int width = (int) (progress * progressBgView.getWidth());
        if (width >= minProgressWidth) {
            progressLayoutParams.width = width;
        } else {
            progressLayoutParams.width = minProgressWidth;
        }
        progressImageView.setLayoutParams(progressLayoutParams);
    }

    private void startPulseAnimation() {
        // Both animators share these holders, so the thumbnail and its shadow shrink to 95% and
        // back in step; each leg lasts 1000 ms and repeats in reverse without end.
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(thumbnail, holder1, holder2);
        ObjectAnimator shadowAnim = ObjectAnimator.ofPropertyValuesHolder(thumbnailShadow, holder1, holder2);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        shadowAnim.setRepeatCount(ObjectAnimator.INFINITE);
        shadowAnim.setRepeatMode(ObjectAnimator.REVERSE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim, shadowAnim);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * Covers the last 5% (0.95 to 1) in 200 ms, and only then reports completion to the listener.
     */
    private void playFinishAnimation(AnimationEndListener listener) {
        ValueAnimator animator = animateProgress(0.95f, 1f, 200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isSlowLoading = false;
                listener.onFinish();
            }
        });
    }

    private void startSlowProgress() {
        animateProgress(0f, 0.85f, 1000);
    }

    private void startInitialProgress() {
        animateProgress(0f, 0.1f, 500);
    }

    public interface AnimationEndListener {
        public void onFinish();
    }

    /**
     * Fires two seconds after the last progress update, so it runs only when progress has stalled;
     * it starts the refresh loop in showSlowConnectionText.
     */
    private Runnable showSlowTipRunnable = new Runnable() {

        @Override
        public void run() {
            isSlowLoading = true;
            showSlowConnectionText();
        }
    };

    private Runnable refreshTextRunnable = new Runnable() {

        @Override
        public void run() {
            showSlowConnectionText();
        }
    };

    /**
     * Appends a new dot suffix and, while loading is slow and not failed, reposts itself through
     * refreshTextRunnable every 200 ms to animate the dots.
     */
    private void showSlowConnectionText() {
        loadingText.setText(getContext().getResources().getString(R.string.gvessel_tuseye_loading_text_slow_connection) + getSuffix());
        if (isSlowLoading && !isFailed) {
            postDelayed(refreshTextRunnable, 200);
        }
    }

    /**
     * Each animated frame goes through applyProgress, so a running animation also keeps resetting
     * the slow-connection watchdog; the animator is returned so callers can attach listeners.
     */
    private ValueAnimator animateProgress(float start, float end, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        return animator;
    }

    // 更新加载进度（不设置动画）
    private void updateProgressText(float progress) {
        // Shows the fraction as a truncated percentage, e.g. 0.475 becomes 47%, followed by the
        // dot suffix.
        loadingText.setText(getContext().getResources().getString(R.string.gvessel_tuseye_loading_text_loading) + " " + (int) (
                progress * 100) + "%" + getSuffix());
    }

    /**
     * Pending callbacks are removed before reposting, so at most one watchdog waits at a time; the
     * text also goes back to the percentage form on every call.
     */
    private void applyProgress(float progress) {
        setProgress(progress);
        updateProgressText(progress);
        isSlowLoading = false;
        removeCallbacks(showSlowTipRunnable);
        removeCallbacks(refreshTextRunnable);
        postDelayed(showSlowTipRunnable, 2000);
    }

    private void setProgress(float progress) {
        // Values above 1 leave the bar unchanged, while the caller still updates the text.
        if (progress <= 1) {
            updateProgressWidth(progress);
        }
    }

    // 更新加载完成进度（带渐变动画）
    public void finish(AnimationEndListener listener) {
        // isFailed is set so that the slow-connection text loop stops reposting after completion.
        isSlowLoading = false;
        isFailed = true;
        playFinishAnimation(listener);
    }

    // 载入缩略图（动画资源）
    public void loadThumbnail(String thumbnailFileName, String thumbnailUrl) {
        // The Lottie layers are set to repeat without end for as long as the loading screen runs.
        backLottieView.playAnimation();
        backLottieView.setRepeatCount(ObjectAnimator.INFINITE);

        frontLottieView.playAnimation();
        frontLottieView.setRepeatCount(ObjectAnimator.INFINITE);

        pigmentView.setRepeatCount(ObjectAnimator.INFINITE);
        pigmentView.playAnimation();

        File thumbnailFile = PaintFiles.getThumbnailFile(thumbnailFileName);
        RequestBuilder<Drawable> requestBuilder;
        // A local thumbnail file is decoded fresh each time, with both Glide caches skipped;
        // otherwise the remote URL is loaded with the width parameter that UiUtils appends.
        if (thumbnailFile.exists()) {
            requestBuilder = GlideHelper.withView(this)
                    .asDrawable()
                    .load(Uri.fromFile(thumbnailFile).toString())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
        } else {
            requestBuilder = GlideHelper.withView(this)
                    .asDrawable()
                    .load(UiUtils.appendImageWidth(thumbnailUrl));
        }
        // Both callbacks return false, so Glide still applies its default handling of the result
        // to the ImageView.
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean
                    isFirstResource) {
                return false;
            }
        }).centerInside().into(thumbnail);

        startPulseAnimation();
    }

    // 设置下载进度
    public void setDownloadProgress(float progress) {
        //75% for download
        progress = progress * 0.75f;
        // The 0.1 offset puts download progress after the initial 10%; e.g. a download fraction of
        // 0.5 gives 0.5 * 0.75 + 0.1 = 0.475.
        applyProgress(progress + 0.1f);
    }

    public void showFailure(OnClickListener onRetryClick, OnClickListener onBackClick) {
        // Posted to the view's message queue so the UI changes run on its thread; the whole
        // failure layout acts as the retry target, and the back icon inside it calls onBackClick.
        post(new Runnable() {
            @Override
            public void run() {
                isFailed = true;
                failLayout.setVisibility(VISIBLE);
                normalLayout.setVisibility(GONE);
                failLayout.setOnClickListener(onRetryClick);
                ImageView backView = failLayout.findViewById(R.id.loading_back);
                backView.setOnClickListener(onBackClick);
            }
        });
    }

    /**
     * Moves the bar from 0.85 to 0.95 over one second, ahead of finish, which covers the rest.
     */
    public void startFinalProgress() {
        animateProgress(0.85f, 0.95f, 1000);
    }

    public void restartLoading(boolean slow) {
        post(new Runnable() {
            @Override
            public void run() {
                // Resetting to 0 draws the bar at its minimum width, shows 0% and restarts the
                // watchdog before the layouts are swapped back.
                applyProgress(0f);
                if (isFailed) {
                    isFailed = false;
                    failLayout.setVisibility(GONE);
                    normalLayout.setVisibility(VISIBLE);
                }
                // A slow restart animates straight to 0.85 in one second, instead of the 0.1 that
                // precedes download progress.
                if (slow) {
                    startSlowProgress();
                } else {
                    startInitialProgress();
                }
            }
        });

    }

}
