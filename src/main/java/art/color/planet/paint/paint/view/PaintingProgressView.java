/*
 * Draws painting progress as a bar with a treasure marker that slides along it. refreshProgress
 * clamps the progress and treasure fractions to 0..1. Progress becomes a bar value of 0..100, and
 * the treasure fraction becomes a translation of baseTranslationX plus bar width times the
 * fraction. Both values animate together over 80 ms, and -1 marks a value that did not change.
 * Updates that arrive before the view has a width are stored and replayed from onSizeChanged.
 * Three Lottie views show the treasure as available, gone or jittering, and each show method makes
 * only its own view visible.
 */
package art.color.planet.paint.paint.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.view.MyLottieAnimationView;

import s.a.a;

public class PaintingProgressView extends FrameLayout {
    private ProgressBar progressBar;
    private FrameLayout treasureView;
    private MyLottieAnimationView treasureAvailableAnimation;
    private MyLottieAnimationView treasureGoneAnimation;
    private MyLottieAnimationView treasureJitterAnimation;
    private int progressBarWidth;
    private float baseTranslationX;
    /**
     * Only one progress animation runs at a time; a new refresh cancels the previous one.
     */
    private ValueAnimator progressAnimator;
    /**
     * Last clamped progress fraction, 0..1, used as the start point of the next animation.
     */
    private float latestProgress = 0;
    /**
     * Last clamped treasure position as a fraction of the bar width, 0..1.
     */
    private float latestTranslation = 0;
    // 未测出View的宽度 先暂存
    private PaintingProgressInfo pendingProgress;

    /**
     * Clearing the listeners matters: otherwise a listener from an earlier showTreasureGone could
     * still set the treasure view to GONE after another state has started.
     */
    private void cancelAllAnimations() {
        treasureAvailableAnimation.cancelAnimation();
        treasureGoneAnimation.cancelAnimation();
        treasureJitterAnimation.cancelAnimation();
        treasureAvailableAnimation.removeAllAnimatorListeners();
        treasureAvailableAnimation.removeAllUpdateListeners();
        treasureGoneAnimation.removeAllAnimatorListeners();
        treasureGoneAnimation.removeAllUpdateListeners();
        treasureJitterAnimation.removeAllAnimatorListeners();
        treasureJitterAnimation.removeAllUpdateListeners();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this view (attachToRoot true), so the ids are looked up in this view's own
        // children.
        View view = inflater.inflate(R.layout.layout_paintingprogress, this, true);
        progressBar = view.findViewById(R.id.painting_progress_pbv);
        treasureView = view.findViewById(R.id.painting_progress_treasure_v);
        treasureAvailableAnimation = view.findViewById(R.id.progress_treasureavailable_lottiev);
        treasureGoneAnimation = view.findViewById(R.id.progress_treasuregone_lottiev);
        treasureJitterAnimation = view.findViewById(R.id.progress_treasure_jitter_lottiev);
    }

    public PaintingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void applyAnimationFrame(int targetProgress, int startProgress, float targetTranslation,
                                     float startTranslationX, ValueAnimator animation) {
        // The animated fraction runs from 0 to 1. With startProgress 20, targetProgress 50 and a
        // fraction of 0.5, the bar is set to 20 + 30 * 0.5 = 35.
        float progressValue = (float) animation.getAnimatedValue();
        // -1 means this value did not change, so the bar is left as it is.
        if (targetProgress != -1) {
            progressBar.setProgress((int) (startProgress + (targetProgress - startProgress) * progressValue));
        }
        if (targetTranslation != -1) {
            this.treasureView.setTranslationX(startTranslationX + (targetTranslation - startTranslationX) * progressValue);
        }
    }


    @UiThread
    public void showTreasureAvailable() {
        cancelAllAnimations();
        treasureAvailableAnimation.setVisibility(VISIBLE);
        treasureGoneAnimation.setVisibility(INVISIBLE);
        treasureJitterAnimation.setVisibility(INVISIBLE);
        // The listener only calls the superclass methods and adds no behaviour.
        treasureAvailableAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        treasureAvailableAnimation.playAnimation();
    }

    @UiThread
    public void fadeOutTreasure() {
        // Only alpha changes: visibility stays as it is, and this animator is not cancelled by
        // cancelAllAnimations.
        ObjectAnimator animator = ObjectAnimator.ofFloat(treasureView, "alpha", 1f, 0f);
        animator.setDuration(200L);
        animator.start();
    }

    public float getLatestProgress() {
        return latestProgress;
    }

    @UiThread
    public void showTreasureGone() {
        cancelAllAnimations();
        treasureGoneAnimation.setVisibility(VISIBLE);
        treasureAvailableAnimation.setVisibility(INVISIBLE);
        treasureJitterAnimation.setVisibility(INVISIBLE);
        treasureGoneAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the gone animation ends, the whole treasure view, including the jitter and
                // available views, is hidden.
                treasureView.setVisibility(GONE);
            }
        });
        treasureGoneAnimation.playAnimation();
    }

    @UiThread
    public void showTreasureJitter() {
        // Unlike the other two states, this does not call cancelAllAnimations, so animations and
        // listeners already in place are kept.
        treasureJitterAnimation.setVisibility(VISIBLE);
        treasureAvailableAnimation.setVisibility(INVISIBLE);
        treasureGoneAnimation.setVisibility(INVISIBLE);
        treasureJitterAnimation.playAnimation();
    }

    @UiThread
    public void refreshProgress(@NonNull PaintingProgressInfo paintingProgressInfo) {
        a.a("refreshPaintingProgress %s", paintingProgressInfo.toString() + " getMeasuredWidth():" + getMeasuredWidth());
        // A width of 0 means the view has not been laid out yet. Only the most recent update is
        // kept.
        if (getMeasuredWidth() == 0) {
            // 未绘制完成 延迟设置
            pendingProgress = paintingProgressInfo;
            return;
        }
        // Captured before latestProgress changes: a fraction of 0.2 gives a start of 20.
        int startProgress = (int) (latestProgress*100);
        int targetProgress = -1;
        if (latestProgress != paintingProgressInfo.progress) {
            // Clamps out-of-range input: 1.3 is stored as 1, giving a bar target of 100.
            if (paintingProgressInfo.progress > 1) {
                latestProgress = 1;
            } else if (paintingProgressInfo.progress < 0) {
                latestProgress = 0;
            } else {
                latestProgress = paintingProgressInfo.progress;
            }
            targetProgress = (int) (latestProgress*100);
        }

        // Visibility is not changed while the available or gone animation plays, so refreshes
        // cannot cut those animations short.
        if (!treasureAvailableAnimation.isAnimating() && !treasureGoneAnimation.isAnimating()) {
            treasureView.setVisibility(paintingProgressInfo.showTreasure ? VISIBLE : GONE);
        }

        // Starts from the marker's current position, so an interrupted animation carries on from
        // where the marker stopped.
        float startTranslationX = treasureView.getTranslationX();
        float targetTranslationX = -1;
        if(latestTranslation != paintingProgressInfo.treasureProgress){
            if (paintingProgressInfo.treasureProgress > 1) {
                latestTranslation = 1;
            } else if (paintingProgressInfo.treasureProgress < 0) {
                latestTranslation = 0;
            } else {
                latestTranslation = paintingProgressInfo.treasureProgress;
            }
            // With baseTranslationX 10, a bar width of 600 and a fraction of 0.25, the target is
            // 10 + 600 * 0.25 = 160.
            targetTranslationX = baseTranslationX + progressBarWidth * latestTranslation;
        }

        // Neither value changed, so nothing is animated.
        if (targetProgress == -1 && targetTranslationX == -1) {
            // 无可刷新数据
            return;
        }
        a.a("targetProgress:"
                + targetProgress + " startProgress:"
                + startProgress
                + " targetTranslationX:" + targetTranslationX
                + " startTranslationX:" + startTranslationX);

        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        progressAnimator = ValueAnimator.ofFloat(0F, 1F);
        progressAnimator.setDuration(80L);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        // Copied into effectively final locals so the lambda can capture them.
        int finalTargetProgress = targetProgress;
        float finalTargetTranslationX = targetTranslationX;
        progressAnimator.addUpdateListener(animation -> applyAnimationFrame(
                finalTargetProgress, startProgress, finalTargetTranslationX, startTranslationX, animation));
        progressAnimator.start();
    }

    /**
     * Records the bar width and, on first measurement, the marker's translation as the zero point
     * for later offsets, then applies any progress that arrived before measurement.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        progressBarWidth = progressBar.getMeasuredWidth();
        // The first layout fixes the marker's starting translation as the zero point; later size
        // changes keep it.
        if (oldw == 0) {
            baseTranslationX = treasureView.getTranslationX();
        }
        if (pendingProgress != null) {
            PaintingProgressInfo paintingProgressInfo = this.pendingProgress;
            // Cleared before the replay, so the stored update is applied once and the now non-zero
            // width takes the normal path.
            this.pendingProgress = null;
            refreshProgress(paintingProgressInfo);
        }
    }
}
