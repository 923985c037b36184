/*
 * Shows a signed number and plays a 66-frame rise-and-fade effect on the text. Three value
 * animators run together for alpha, scale and vertical offset. Each maps its 0 to 1 animated value
 * onto the frame timeline and looks the frame up in its own keyframe list through
 * calculationValue. The view is made visible when the set starts and gone when it ends. The set is
 * built on the first call and reused; later calls cancel it and start it again.
 */
package art.color.planet.paint.paint.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.ui.view.fontview.ShadowTextView;
import art.color.planet.paint.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 使用-10 ~ +15的变换效果
 */
public class AddNumberAnimationView extends ShadowTextView {
    private static final int FRAME_PER_SECOND = 60;

    private static final int TOTAL_NUMBER_OF_FRAMES_WITH_HINT_ADD = 66;

    /**
     * 66 frames at 60 per second: 66 / 60 * 1000 = 1100 ms, shared by all three animators.
     */
    private final long durationWithHintAdd = (long) (TOTAL_NUMBER_OF_FRAMES_WITH_HINT_ADD / (FRAME_PER_SECOND * 1f) * 1000);
    private AnimatorSet animatorSet;

    private final Interpolator linearInterpolator = new LinearInterpolator();
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    public AddNumberAnimationView(@NonNull Context context) {
        super(context);
    }

    public AddNumberAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * One segment of a piecewise curve: from startFrame (inclusive) to endFrame (exclusive) the
     * value moves from startValue to endValue.
     */
    private static class Keyframe2 {
        int startFrame;
        int endFrame;

        float startValue;
        float endValue;


        public Keyframe2(int startFrame, int endFrame, float startValue, float endValue) {
            this.startFrame = startFrame;
            this.endFrame = endFrame;

            this.startValue = startValue;
            this.endValue = endValue;
        }
    }

    /**
     * Returns the interpolated value of the first keyframe whose half-open frame range holds
     * currentFrame. A keyframe with equal start and end frames never matches, so its zero-length
     * range is never divided by.
     */
    private float calculationValue(float currentFrame, @NonNull List<Keyframe2> key2s, Interpolator interpolator) {
        for (int i = 0; i < key2s.size(); i++) {
            Keyframe2 child = key2s.get(i);
            if ((currentFrame < child.endFrame) && (currentFrame >= child.startFrame)) {
                // Example with the alpha keys: frame 7 lies in [0, 14), so the result is 0 + (1 -
                // 0) * 7 / 14 = 0.5 with the linear interpolator.
                return child.startValue + (child.endValue - child.startValue) * interpolator.getInterpolation((currentFrame - child.startFrame) / (child.endFrame - child.startFrame));
            }
        }
        // Frames past every range, such as exactly frame 66 at the last update, take the final
        // keyframe's end value. An empty list gives 0.
        if (key2s.size() > 0) {
            return key2s.get(key2s.size() - 1).endValue;
        } else {
            return 0;
        }
    }

    private Animator createHintAddTextAlphaAnimatorWithHintAdd() {

        List<Keyframe2> key2s = new ArrayList<>();

        // Fade in over frames 0 to 14, hold full opacity until frame 46, then fade out by frame
        // 66.
        key2s.add(new Keyframe2(0, 14, 0f, 1f));
        key2s.add(new Keyframe2(14, 46, 1f, 1f));
        key2s.add(new Keyframe2(46, TOTAL_NUMBER_OF_FRAMES_WITH_HINT_ADD, 1f, 0));

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentP = (float) animation.getAnimatedValue();
                // Maps the animated value onto the frame timeline; for example, 0.5 gives frame
                // 33.
                float currentFrame = currentP * TOTAL_NUMBER_OF_FRAMES_WITH_HINT_ADD;
                float progress = calculationValue(currentFrame, key2s, linearInterpolator);

                setAlpha(progress);
            }
        });
        animator.setDuration(durationWithHintAdd);

        return animator;
    }

    private Animator createHintAddTextScaleAnimatorWithHintAdd() {
        List<Keyframe2> key2s = new ArrayList<>();

        // One segment shrinks the text from 130% to 90% over the whole run.
        key2s.add(new Keyframe2(0, TOTAL_NUMBER_OF_FRAMES_WITH_HINT_ADD, 1.30f, 0.90f));

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentP = (float) animation.getAnimatedValue();
                float currentFrame = currentP * TOTAL_NUMBER_OF_FRAMES_WITH_HINT_ADD;
                float progress = calculationValue(currentFrame, key2s, linearInterpolator);
                // X and Y read the same keyframes, so the text scales evenly.
                setScaleX(progress);
                progress = calculationValue(currentFrame, key2s, linearInterpolator);
                setScaleY(progress);
            }
        });
        animator.setDuration(durationWithHintAdd);

        return animator;
    }

    private Animator createHintAddTextTranslationYAnimatorWithHintAdd() {

        List<Keyframe2> key2s = new ArrayList<>();

        // Moves from 15 dp below the resting position to 10 dp above it. The decelerate
        // interpolator makes the motion slow toward the end.
        key2s.add(new Keyframe2(0, TOTAL_NUMBER_OF_FRAMES_WITH_HINT_ADD, UiUtils.dpToPx(15), UiUtils.dpToPx(-10)));

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentP = (float) animation.getAnimatedValue();
                float currentFrame = currentP * TOTAL_NUMBER_OF_FRAMES_WITH_HINT_ADD;
                float progress = calculationValue(currentFrame, key2s, decelerateInterpolator);
                setTranslationY(progress);
            }
        });
        animator.setDuration(durationWithHintAdd);

        return animator;
    }

    /**
     * Zero returns at once, leaving the text and any running animation untouched.
     */
    public void playAddNumberAnimator(int number) {
        if (number == 0) {
            return;
        } else if (number > 0) {
            // For example, 5 shows "+5". A negative number is printed from its absolute value
            // after a minus sign, so -3 shows "-3".
            this.setText(String.format(Locale.getDefault(), "+%d", number));
        } else {
            this.setText(String.format(Locale.getDefault(), "-%d", Math.abs(number)));
        }

        // The set and its three animators are built only on the first call, then reused.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();

            animatorSet.playTogether(createHintAddTextAlphaAnimatorWithHintAdd(),
                    createHintAddTextTranslationYAnimatorWithHintAdd(),
                    createHintAddTextScaleAnimatorWithHintAdd()
            );

            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setVisibility(VISIBLE);
                }
            });

        } else {
            // Cancelling a running set also fires onAnimationEnd, which hides the view; start then
            // fires onAnimationStart, which shows it again from frame 0 with the new text.
            animatorSet.cancel();
        }
        animatorSet.start();
    }
}
