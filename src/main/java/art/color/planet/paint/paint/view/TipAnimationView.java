/*
 * Shows the player's available tip count beside a Lottie animation and animates a "+N" label that
 * fades, grows and rises when tips are added. Each property animator is a plain 0–1 ValueAnimator
 * whose fraction is scaled onto a 66-frame timeline, then turned into a value by interpolate
 * walking a list of Keyframe2 segments. prepareAnimation sets the count and label and returns a
 * new AnimatorSet playing all three animators together. cancelTipAnimation rewinds the Lottie view
 * and ends the set held in the field.
 */
package art.color.planet.paint.paint.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TipAnimationView extends FrameLayout {


    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * 1100 ms spread over the 66-frame timeline used below works out to 60 frames per second, so
     * frame 14 falls near 233 ms and frame 46 near 767 ms.
     */
    private final long animDuration = 1100L;
    private AppCompatTextView numberView;
    private MyLottieAnimationView lottieView;
    private AppCompatTextView hintTextView;
    private AnimatorSet animatorSet;

    public TipAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_tip, this, true);
        lottieView = findViewById(R.id.lottie_view);
        numberView = findViewById(R.id.number);
        hintTextView = findViewById(R.id.hint_add_text);
        initAnimatorSet();
    }

    // Value at the given frame; past the last keyframe its end value holds.
    private float interpolate(float current, @NonNull List<Keyframe2> keyframes, Interpolator interpolator) {
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe2 keyframe = keyframes.get(i);
            // Segments are half-open (start inclusive, end exclusive), so a boundary frame belongs
            // to the later segment, and frame 66 itself matches none and falls through to the last
            // end value.
            if (current < keyframe.endFrame && current >= keyframe.startFrame) {
                // Example: the alpha segment 0–14 running 0 to 1, at frame 7 with the linear
                // interpolator, gives 0 + 1 × 7/14 = 0.5.
                return keyframe.startValue + (keyframe.endValue - keyframe.startValue)
                        * interpolator.getInterpolation((current - keyframe.startFrame) / (keyframe.endFrame - keyframe.startFrame));
            }
        }
        if (keyframes.size() > 0) {
            return keyframes.get(keyframes.size() - 1).endValue;
        }
        // An empty keyframe list yields 0.
        return 0;
    }

    private void initAnimatorSet() {
        animatorSet = new AnimatorSet();
    }

    private Animator createAlphaAnimator() {
        List<Keyframe2> keyframes = new ArrayList<>();
        // Alpha fades in over frames 0–14, holds fully opaque to 46, then fades out by 66; at
        // fraction 1.0 the frame is 66 and the fallback returns 0.
        keyframes.add(new Keyframe2(0, 14, 0, 1));
        keyframes.add(new Keyframe2(14, 46, 1, 1));
        keyframes.add(new Keyframe2(46, 66, 1, 0));
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();

                float value = interpolate(fraction * 66, keyframes, linearInterpolator);

                hintTextView.setAlpha(value);
            }
        });
        valueAnimator.setDuration(animDuration);
        return valueAnimator;
    }

    private Animator createScaleAnimator() {
        List<Keyframe2> keyframes = new ArrayList<>();
        // Scale grows linearly from 0.9 to 1.3 over the whole run; at fraction 0.5 (frame 33) both
        // axes are 0.9 + 0.4 × 0.5 = 1.1.
        keyframes.add(new Keyframe2(0, 66, 0.9f, 1.3f));
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                hintTextView.setScaleX(interpolate(fraction * 66, keyframes, linearInterpolator));
                hintTextView.setScaleY(interpolate(fraction * 66, keyframes, linearInterpolator));
            }
        });
        valueAnimator.setDuration(animDuration);
        return valueAnimator;
    }

    private Animator createTranslationAnimator() {
        List<Keyframe2> keyframes = new ArrayList<>();
        // The label starts 15 dp below its laid-out position and ends 10 dp above it; the
        // decelerate interpolator puts most of the rise early in the run.
        keyframes.add(new Keyframe2(0, 66, UiUtils.dpToPx(15.0f), UiUtils.dpToPx(-10.0f)));
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                float value = interpolate(fraction * 66, keyframes, decelerateInterpolator);
                hintTextView.setTranslationY(value);
            }
        });
        valueAnimator.setDuration(animDuration);
        return valueAnimator;
    }

    public void cancelTipAnimation() {
        lottieView.cancelAnimation();
        // Progress is set back to 0 so the Lottie view shows its first frame again after
        // cancelling.
        lottieView.setProgress(0);
        if (animatorSet != null) {
            // end() rather than cancel() moves the animators to their final values, leaving any
            // running label at alpha 0.
            animatorSet.end();
        }
    }

    public Animator prepareAnimation(int addHintCount) {
        // The displayed count is read from TipManager at this moment; addHintCount only feeds the
        // "+N" label, e.g. 3 becomes "+3".
        setTipNumber(TipManager.getAvailableTipTimes());
        hintTextView.setText(String.format(Locale.getDefault(), "+%d", addHintCount));
        AnimatorSet animatorSet = new AnimatorSet();
        // The caller owns and starts the returned set; play() and cancelTipAnimation() act on the
        // set created in initAnimatorSet.
        animatorSet.playTogether(createAlphaAnimator(), createTranslationAnimator(), createScaleAnimator());
        return animatorSet;
    }

    public void play() {
        lottieView.playAnimation();
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    public void setTipNumber(int number) {
        // With remove-ads purchased, the count is cleared and hidden entirely.
        if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
            numberView.setText("");
            numberView.setVisibility(GONE);
        } else {
            // A count of zero or below shows "0" or "+" depending on the AnalyticsTracker flag;
            // any positive count is shown as digits.
            if (number <= 0) {
                if (AnalyticsTracker.getInstance().shouldShowZeroTips()) {
                    numberView.setText("0");
                } else {
                    numberView.setText("+");
                }
            } else {
                numberView.setText(String.valueOf(number));
            }
            numberView.setVisibility(VISIBLE);
        }
    }

    /**
     * One timeline segment: frames are in the 66-frame space and values are in the target
     * property's units (alpha, scale factor or pixels).
     */
    private static class Keyframe2 {
        int startFrame, endFrame;
        float startValue, endValue;

        public Keyframe2(int start, int end, float startValue, float endValue) {
            startFrame = start;
            endFrame = end;
            this.startValue = startValue;
            this.endValue = endValue;
        }
    }
}
