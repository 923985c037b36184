/*
 * Plays a full-screen hint reward: a Lottie animation that, as it plays, flies toward a separate
 * tip view, pulses that view and then hides itself. The constructor inflates the layout and, after
 * the first layout pass, computes the flight offsets and wires the animators. setTipAnimationView
 * recomputes the offsets once the tip view is laid out. showHint resets the per-run flags and
 * transforms, disables the tip view and starts the Lottie; its progress listener launches the fly,
 * scale and tip animations at fixed fractions. onHintFinished re-enables the tip view, hides the
 * overlay and runs the caller's action.
 */
package art.color.planet.paint.paint.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.core.view.animation.PathInterpolatorCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.view.MyLottieAnimationView;

import app.paint.shared.core.common.HintAssets;

public class SpecialHintRewardView extends FrameLayout {
    private MyLottieAnimationView lottieView;
    private Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * Shapes only the vertical part of the flight; horizontal movement stays linear in the fly
     * fraction, so the path curves.
     */
    private Interpolator flyInterpolator = PathInterpolatorCompat.create(0.104f, 0.785f);
    private ValueAnimator flyAnimator;
    private int lottieLeft, lottieTop;
    private int targetLeft;
    /**
     * The translation the Lottie covers by the end of the flight, set in computeTargetOffsets.
     */
    private int deltaX, deltaY;
    private View bgView;
    /**
     * Each flag lets its stage start once per showHint; resetState clears them.
     */
    private boolean flyStarted, scaleStarted, tipStarted;
    private Runnable endAction;
    private TipAnimationView tipView;

    public SpecialHintRewardView(Context context) {
        this(context, null);
    }

    public SpecialHintRewardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialHintRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_special_hint_reward, this, true);
        lottieView = findViewById(R.id.lottie_view);
        lottieView.setImageAssetsFolder(HintAssets.getLottieImageFolder());
        bgView = findViewById(R.id.special_hint_reward_bg);

        // An empty click listener makes the overlay consume taps, so views beneath it get none
        // while it is shown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setVisibility(INVISIBLE);
        // Posted so that child positions and sizes are measured before the offsets are read; this
        // also attaches the Lottie progress listener.
        post(new Runnable() {
            @Override
            public void run() {
                computeTargetOffsets();
                setupAnimators();
            }
        });
    }

    /**
     * Pulses the tip view from 1.0 up to 1.24 and back over 433 ms. Returns null when no tip view
     * is set, and the caller then finishes at once.
     */
    private Animator createScaleAnimator() {
        if (tipView == null) {
            return null;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(tipView, View.SCALE_X, 1.0f, 1.24f, 1.0f),
                ObjectAnimator.ofFloat(tipView, View.SCALE_Y, 1.0f, 1.24f, 1.0f)
        );
        animatorSet.setInterpolator(linearInterpolator);
        animatorSet.setDuration(433);
        return animatorSet;
    }

    private void setupAnimators() {
        flyAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                // At fraction v, x moves in proportion to v while y follows the path curve. The
                // negative Y translation moves the Lottie upward, and the backdrop fades from 0.6
                // to 0 alpha.
                float x = deltaX * v;
                float y = flyInterpolator.getInterpolation(v) * deltaY;
                lottieView.setTranslationX(x);
                lottieView.setTranslationY(-y);
                bgView.setAlpha(0.6f * (1.0f - v));
            }
        });
        flyAnimator.setDuration(583);
        // The accelerate interpolator warps v itself, so both axes start slowly and speed up.
        flyAnimator.setInterpolator(new AccelerateInterpolator());

        lottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                if (animation.getAnimatedValue() == null) {
                    return;
                }
                float fraction = (float) animation.getAnimatedValue();
                // Lottie progress thresholds: fly past 0.733, scale and then finish past 0.867,
                // tip animation past 0.96. The checks appear in a different order, but the
                // fractions decide when each one fires.
                if (!flyStarted && fraction > 0.73333335f) {
                    flyStarted = true;
                    flyAnimator.start();
                }
                if (!tipStarted && fraction > 0.96f) {
                    tipStarted = true;
                    if (tipView != null) {
                        tipView.prepareAnimation(HintAssets.getTipReward()).start();
                    }
                }
                if (!scaleStarted && fraction > 0.8666667f) {
                    scaleStarted = true;
                    Animator scaleAnimator = createScaleAnimator();
                    if (scaleAnimator != null) {
                        scaleAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                onHintFinished();
                            }
                        });
                        scaleAnimator.start();
                    } else {
                        onHintFinished();
                    }
                }
            }
        });
    }

    /**
     * Reads current layout positions, so it gives useful values only after layout; both the
     * constructor's post and setTipAnimationView call it.
     */
    private void computeTargetOffsets() {
        lottieLeft = lottieView.getLeft();
        lottieTop = lottieView.getTop();
        // Example: a tip view at left 50 with width 189 and a Lottie of width 453 give targetLeft
        // 50 + 90 - 138 = 2. Without a tip view, targetLeft keeps its previous value, initially 0.
        if (tipView != null) {
            // Horizontal position that lines the lottie up with the tip view
            targetLeft = tipView.getLeft() + 90 * tipView.getWidth() / 189 - 138 * lottieView.getWidth() / 453;
            int tipTop = tipView.getTop();
            int tipMarginBottom = 120 * tipView.getHeight() / 189;
            int lottieMarginBottom = 210 * (lottieView.getHeight()) / 363;
        }
        deltaX = targetLeft - lottieLeft;
        // deltaY equals the Lottie's top, so the final translation of -lottieTop brings its top
        // edge to the parent's top; for lottieTop 400 it moves up 400 px.
        deltaY = lottieTop;
    }

    /**
     * Reached when the scale pulse ends, or straight away when there is no tip view.
     */
    private void onHintFinished() {
        tipView.setEnabled(true);
        setVisibility(INVISIBLE);
        if (endAction != null) {
            endAction.run();
        }
    }

    /**
     * Restores the starting pose so a repeated showHint replays from the beginning; 0.6 matches
     * the backdrop alpha that the fly animator gives at fraction 0.
     */
    private void resetState() {
        flyStarted = false;
        scaleStarted = false;
        tipStarted = false;

        lottieView.setTranslationX(0.0f);
        lottieView.setTranslationY(0.0f);
        bgView.setAlpha(0.6f);
    }

    /**
     * Requires a tip view to have been set, because both this method and onHintFinished call
     * setEnabled on it. The tip view stays disabled until the hint finishes.
     */
    public void showHint(Runnable action) {
        endAction = action;
        resetState();
        tipView.setEnabled(false);
        setVisibility(VISIBLE);
        lottieView.playAnimation();
    }

    /**
     * Offsets are recomputed after the tip view's own layout, because its position and width feed
     * targetLeft.
     */
    public void setTipAnimationView(TipAnimationView tipAnimationView) {
        tipView = tipAnimationView;
        tipAnimationView.post(new Runnable() {
            @Override
            public void run() {
                computeTargetOffsets();
            }
        });
    }
}
