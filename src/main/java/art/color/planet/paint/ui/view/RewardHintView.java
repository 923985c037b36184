/*
 * Overlay that plays a Lottie reward animation over a mask and then pulses the hint tip view.
 * resetHintLottieResource or resetBrushLottieResource chooses the asset, and playAddHintAnimation
 * plays it: it shows the overlay, fades the mask as the animation progresses and hides the overlay
 * when the animation ends. A tip view, when set, is disabled for the duration, pulses after a
 * delay, is prepared again with the hint threshold and re-enabled. OnHintAnimationEndListener
 * fires at that point, or at the Lottie end when no tip view is set. While visible, the overlay
 * consumes the back key.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.storage.HintConfig;
import art.color.planet.paint.paint.view.TipAnimationView;

public class RewardHintView extends ConstraintLayout {

    /**
     * Optional. When null, the pulse is skipped and completion follows the Lottie animation
     * instead.
     */
    @Nullable
    TipAnimationView tipAnimationView;
    MyLottieAnimationView addHintLottieView;
    View maskView;

    public interface OnHintAnimationEndListener {
        void onHintEnd();
    }

    @Nullable
    OnHintAnimationEndListener callback;

    public void setCallback(@Nullable OnHintAnimationEndListener callback) {
        this.callback = callback;
    }

    public RewardHintView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public RewardHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setTipAnimationView(TipAnimationView tipAnimationView) {
        this.tipAnimationView = tipAnimationView;
    }

    public RewardHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_reward_hint, this, true);
        maskView = findViewById(R.id.rewardhint_mask_v);
        addHintLottieView = findViewById(R.id.rewardhint_addhint_lotv);
    }

    /**
     * Builds a 600 ms pulse that scales the tip to 1.24x and back. It returns null when there is
     * no tip view, and playTipAnimation uses that null to pick its completion path.
     */
    private Animator createTipScaleAnimator() {
        if (tipAnimationView == null) {
            return null;
        }

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.24f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.24f, 1f);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(tipAnimationView, scaleXHolder, scaleYHolder);
        scaleAnimator.setDuration(600);
        return scaleAnimator;
    }

    /**
     * Restores full mask opacity for the next play, since the update listener lowers it during
     * play.
     */
    private void resetAndGone() {
        setVisibility(View.GONE);
        maskView.setAlpha(1);
    }

    private void onHintAnimationEnd() {
        if (tipAnimationView != null) {
            tipAnimationView.setEnabled(true);
        }
        if (callback != null) {
            callback.onHintEnd();
        }
    }

    /**
     * With a tip view, the pulse starts 1600 ms after the Lottie animation begins, and completion
     * is signalled when the pulse ends. Without one, completion is tied to the Lottie end through
     * a listener added after playAddHintAnimation cleared the old ones, so it lasts until the next
     * play.
     */
    private void playTipAnimation() {
        final Animator scaleAnimator = createTipScaleAnimator();
        if (scaleAnimator != null){
            scaleAnimator.setStartDelay(1600);
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tipAnimationView.prepareAnimation(HintConfig.getHintThreshold());
                    onHintAnimationEnd();
                }
            });
            scaleAnimator.start();
        }else {
            addHintLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onHintAnimationEnd();
                }
            });
        }
    }

    /**
     * Old listeners are removed first so repeated plays do not stack callbacks from earlier runs
     * on the shared Lottie view.
     */
    public void playAddHintAnimation() {
        requestFocus();
        if (tipAnimationView != null) {
            tipAnimationView.setEnabled(false);
        }
        setVisibility(View.VISIBLE);
        addHintLottieView.removeAllAnimatorListeners();
        addHintLottieView.removeAllUpdateListeners();
        addHintLottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Maps the animated value to mask opacity: a value of 0.25 gives alpha 0.75,
                    // and a missing value keeps the mask fully opaque.
                    float number = animation.getAnimatedValue() == null ? 0 : ((Float) animation.getAnimatedValue());
                    maskView.setAlpha((1 - number));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        addHintLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetAndGone();
            }
        });

        addHintLottieView.playAnimation();
        playTipAnimation();
    }

    public void resetHintLottieResource() {
        addHintLottieView.setImageAssetsFolder("add_hint" + "/" + "images");
        // A threshold of exactly 5 selects the add_5 asset; any other value selects add_3.
        if (HintConfig.getHintThreshold() == 5) {
            addHintLottieView.setAnimation("add_hint" + "/" + "reward_magnifier_add_5.json");
        } else {
            addHintLottieView.setAnimation("add_hint" + "/" + "reward_magnifier_add_3.json");
        }
    }

    public void resetBrushLottieResource() {
        addHintLottieView.setImageAssetsFolder("add_brush" + "/" + "images");
        addHintLottieView.setAnimation("add_brush" + "/" + "reward_brush_add_1.json");
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Returning true for a back press while visible keeps it from reaching the default key
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isVisible()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
