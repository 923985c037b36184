/*
 * Shows an overlay hint that reports a completion percentage through staged entrance animations,
 * then waits for the user to take or dismiss the reward. playEarningProgressHintAnimation fades in
 * the mask and title and starts the open-box Lottie. Past its halfway point, the magnifier reward
 * animation plays while the text and get-it button slide in. When that ends, the looping magnifier
 * starts and the lose-it button fades in and is enabled. resetAndGone removes the listeners each
 * run adds and restores every view to its hidden starting state, so it belongs between plays.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.b.VariantConfig;
import art.color.planet.paint.ui.view.q.Easings;
import art.color.planet.paint.utils.ClickThrottle;
import art.color.planet.paint.utils.ViewUtils;

public class EarnProgressHintView extends ConstraintLayout implements LifecycleObserver {
    private final String TAG = "AURI_EPHDV";
    /**
     * Set when the looping magnifier is started and cleared in resetAndGone; onResume restarts the
     * loop only while it is set, so a resume cannot start the loop before the reward animation has
     * handed over to it.
     */
    boolean isMagnifierLoopLotvCanplay =false;
    HintCallback callback;
    View rootView;
    View maskView;
    TextView titleTxv;
    View titleLightBgv;

    MyLottieAnimationView openboxLotv;
    MyLottieAnimationView magnifierRewardLotv;
    MyLottieAnimationView magnifierLoopLotv;

    TextView contentTxv;
    View gititBtn;
    View loseitBtn;

    public EarnProgressHintView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public EarnProgressHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EarnProgressHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Read before inflation: a count of 5 selects the +5 magnifier animations below, and any
        // other value selects the +3 ones.
        int answer = VariantConfig.getHintRewardCount();

        // attachToRoot is true, so inflate returns this view itself; rootView and this are the
        // same object, and hiding rootView hides the whole hint.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_earnprogresshint,this, true);
        maskView = rootView.findViewById(R.id.earnprogresshint_mask_v);
        titleTxv = rootView.findViewById(R.id.earnprogresshint_title_txv);
        titleLightBgv = rootView.findViewById(R.id.earnprogresshint_title_light_bg);
        openboxLotv = rootView.findViewById(R.id.earnprogresshint_openbox_lotv);
        magnifierRewardLotv = rootView.findViewById(R.id.earnprogresshint_reward_lotv);
        magnifierLoopLotv = rootView.findViewById(R.id.earnprogresshint_looping_lotv);
        // The loop restarts from its beginning forever; it stops only through pauseAnimation in
        // onPause or cancelAnimation in resetAndGone.
        magnifierLoopLotv.setRepeatMode(ValueAnimator.RESTART);
        magnifierLoopLotv.setRepeatCount(ValueAnimator.INFINITE);
        contentTxv = rootView.findViewById(R.id.earnprogresshint_content_txv);
        gititBtn = rootView.findViewById(R.id.earnprogresshint_getit_ll);
        loseitBtn = rootView.findViewById(R.id.earnprogresshint_loseit_btn);

        initClick();

        if(answer == 5){
            magnifierLoopLotv.setAnimation("reward_hint/color_painting_alert_magnifier_loop_+5.json");
            magnifierRewardLotv.setAnimation("reward_hint/color_painting_alert_magnifier_in+5.json");
        }else{
            magnifierLoopLotv.setAnimation("reward_hint/color_painting_alert_magnifier_loop_+3.json");
            magnifierRewardLotv.setAnimation("reward_hint/color_painting_alert_magnifier_in+3.json");
        }
    }

    public void setCallback(HintCallback callback) {
        this.callback = callback;
    }

    /**
     * Expects progress as a fraction: 0.456 becomes floor(45.6) = 45 and is formatted into the
     * completed string, and nothing clamps values above 1. Each call adds another update listener
     * to the open-box animation, which only resetAndGone removes.
     */
    public void playEarningProgressHintAnimation(float progress){
        // Takes focus so back key presses can be delivered to onKeyDown, which swallows them while
        // the hint is visible.
        this.requestFocus();
        //设置数字
        int progressPercentNum =(int)(Math.floor(progress * 100));
        String progressPercentStr =  String.valueOf(progressPercentNum);
        String earnedstr = getResources().getString(R.string.gvessel_progresshint_completed);
        String prefix = ViewUtils.formatString(earnedstr,progressPercentStr);
        contentTxv.setText(prefix);

        //开始播放动画
        rootView.setAlpha(1.0f);
        // Together with the alpha set just above, this undoes resetAndGone, which leaves the root
        // at alpha 0 and GONE.
        rootView.setVisibility(View.VISIBLE);

        // Runs on every frame of the open-box animation; once the animated fraction passes 0.5 it
        // starts the reward stage, and the isAnimating check keeps later frames from restarting it
        // while it runs.
        openboxLotv.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(animation.getAnimatedFraction() > 0.5f && !magnifierRewardLotv.isAnimating()){
                    playMagnifierEnterAnimation();
                }
            }
        });
        openboxLotv.setVisibility(View.VISIBLE);
        openboxLotv.playAnimation();

        AnimatorSet titleEnterAnimator = buildTitleEnterAnimator();

        // The mask fades in over 500 ms alongside the title set, whose scaling also takes 500 ms
        // while its alpha finishes in 200 ms.
        ObjectAnimator maskEnterAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0.0f, 1.0f);
        maskEnterAnimator.setDuration(500);

        AnimatorSet playTogether = new AnimatorSet();
        playTogether.playTogether(maskEnterAnimator,titleEnterAnimator);
        playTogether.start();
    }

    /**
     * Starts the reward magnifier and, at the same moment, the content and get-it button sets;
     * their own start delays of 500 ms and 100 ms stagger them, so the button starts moving before
     * the text.
     */
    private void playMagnifierEnterAnimation() {
        magnifierRewardLotv.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.v(TAG, "rewardLotv onAnimationStart");
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.v(TAG, "rewardLotv onAnimationEnd");
                super.onAnimationEnd(animation);
                // Hands over to the loop animation, then hides the one-shot reward animation so
                // only the loop stays on screen.
                playMagnifierLooperAnimation();
                magnifierRewardLotv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                Log.v(TAG, "rewardLotv onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.v(TAG, "rewardLotv onAnimationRepeat");
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                Log.v(TAG, "rewardLotv onAnimationResume");
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                Log.v(TAG, "rewardLotv onAnimationPause");
                super.onAnimationPause(animation);
            }
        });
        magnifierRewardLotv.setVisibility(View.VISIBLE);
        magnifierRewardLotv.playAnimation();


        AnimatorSet contentAnimatorSet = buildContentEnterAnimator();
        AnimatorSet ctrlAnimatorSet = buildCtrlBtnEnterAnimator();

        AnimatorSet contentCtrlAnimatorSet = new AnimatorSet();
        contentCtrlAnimatorSet.playTogether(contentAnimatorSet, ctrlAnimatorSet);
        contentCtrlAnimatorSet.start();
    }

    /**
     * Marks the loop as playable for onResume, starts it, and fades in the lose-it button over 200
     * ms. The button is enabled only when that fade ends, so after resetAndGone has disabled it,
     * it cannot be tapped while still invisible.
     */
    private void playMagnifierLooperAnimation() {
        isMagnifierLoopLotvCanplay = true;
        // The listener only logs; a new one is added on every call and all are removed only in
        // resetAndGone.
        magnifierLoopLotv.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.v(TAG, "looperLotv onAnimationStart");
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.v(TAG, "looperLotv onAnimationEnd");
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.v(TAG, "looperLotv onAnimationCancel");
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.v(TAG, "looperLotv onAnimationRepeat");
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                Log.v(TAG, "looperLotv onAnimationResume");
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                Log.v(TAG, "looperLotv onAnimationPause");
                super.onAnimationPause(animation);
            }
        });
        magnifierLoopLotv.setVisibility(View.VISIBLE);
        magnifierLoopLotv.playAnimation();

        ObjectAnimator closeUseraEnterAnimator = ObjectAnimator.ofFloat(loseitBtn, "alpha", 0.0f, 1.0f);
        closeUseraEnterAnimator.setDuration(200);
        closeUseraEnterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loseitBtn.setEnabled(true);
            }
        });
        closeUseraEnterAnimator.start();
    }

    /**
     * Scales the title text and its light background from 80% to full size with quint easing over
     * 500 ms, while both fade in over 200 ms, so they are opaque well before the scaling settles.
     */
    private AnimatorSet buildTitleEnterAnimator() {
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1.0f);
        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.0f);
        ObjectAnimator titleScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(titleTxv, scaleXValuesHolder, scaleYValuesHolder);
        titleScaleAnimator.setDuration(500);
        Easings.Easing easing = Easings.Easing.quint;
        titleScaleAnimator.setInterpolator(Easings.getInterpolator(easing));


        PropertyValuesHolder scaleXValuesHolder1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1.0f);
        PropertyValuesHolder scaleYValuesHolder1 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.0f);
        ObjectAnimator titleLightBgScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(titleLightBgv, scaleXValuesHolder1, scaleYValuesHolder1);
        titleLightBgScaleAnimator.setDuration(500);
        titleLightBgScaleAnimator.setInterpolator(Easings.getInterpolator(easing));

        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(titleTxv, "alpha", 0.0f, 1.0f);
        titleAnimator.setDuration(200);
        ObjectAnimator titleLightBgAnimator = ObjectAnimator.ofFloat(titleLightBgv, "alpha", 0.0f, 1.0f);
        titleLightBgAnimator.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(titleScaleAnimator, titleAnimator, titleLightBgScaleAnimator, titleLightBgAnimator);
        return animatorSet;
    }

    /**
     * Slides the content text up from 30 dp below its place and fades it in after a 500 ms start
     * delay. resetAndGone leaves the text at that same 30 dp offset and alpha 0, so it stays
     * hidden during the delay.
     */
    private AnimatorSet buildContentEnterAnimator() {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(contentTxv,"translationY",
                ViewUtils.dpToPx(30),0);
        translationY.setDuration(500);
        Easings.Easing easing = Easings.Easing.quint;
        translationY.setInterpolator(Easings.getInterpolator(easing));

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentTxv, "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(200);

        AnimatorSet contentAnimatorSet = new AnimatorSet();
        contentAnimatorSet.playTogether(translationY, alphaAnimator);
        contentAnimatorSet.setStartDelay(500);

        return contentAnimatorSet;
    }

    /**
     * Same pattern for the get-it button, rising from 80 dp below after a 100 ms delay; the
     * lose-it button is animated separately in playMagnifierLooperAnimation.
     */
    private AnimatorSet buildCtrlBtnEnterAnimator() {
        ObjectAnimator gotitTranslationY = ObjectAnimator.ofFloat(gititBtn,"translationY",
                ViewUtils.dpToPx(80),0);
        gotitTranslationY.setDuration(500);
        Easings.Easing easing = Easings.Easing.quint;
        gotitTranslationY.setInterpolator(Easings.getInterpolator(easing));

        ObjectAnimator gotitAlphaAnimator = ObjectAnimator.ofFloat(gititBtn, "alpha", 0.0f, 1.0f);
        gotitAlphaAnimator.setDuration(200);

        AnimatorSet ctrlAnimatorSet = new AnimatorSet();
        ctrlAnimatorSet.playTogether(gotitTranslationY, gotitAlphaAnimator);
        ctrlAnimatorSet.setStartDelay(100);

        return ctrlAnimatorSet;
    }

    /**
     * Pauses the loop when the owning lifecycle pauses, but only while the hint and the loop are
     * both visible and the loop is running. EarnProgressHintView_LifecycleAdapter calls this once
     * the view is registered as a lifecycle observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "onPause: ");
        if (rootView.getVisibility() == VISIBLE && magnifierLoopLotv.getVisibility() == VISIBLE){
            if (magnifierLoopLotv.isAnimating()){
                magnifierLoopLotv.pauseAnimation();
                Log.v(TAG, "onPause magnifierLoopLotv.pauseAnimation()");
            }
        }
    }

    /**
     * Restarts the loop after a pause under the same visibility checks, and requests focus again
     * so back presses keep reaching onKeyDown.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "onResume: ");
        if (rootView.getVisibility() == VISIBLE && magnifierLoopLotv.getVisibility() == VISIBLE){
            if (!magnifierLoopLotv.isAnimating() && isMagnifierLoopLotvCanplay){
                requestFocus();
                magnifierLoopLotv.playAnimation();
                Log.v(TAG, "onResume magnifierLoopLotv.playAnimation()");
            }
        }
    }

    public boolean isVisible(){
        return rootView.getVisibility() == VISIBLE;
    }

    /**
     * While the hint is visible, every back press is consumed and does nothing, so the hint cannot
     * be closed with back. When hidden, the event goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isVisible()) {
                // 处理 back 事件
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One listener, with one shared throttle, serves both buttons and the root. Root clicks match
     * neither id and do nothing, but setting a listener makes the root clickable, so taps on the
     * backdrop are consumed instead of reaching views beneath.
     */
    private void initClick() {
        DebouncedClickListener debouncedClickListener = new DebouncedClickListener() {
            @Override
            protected void handleClick(View v) {
                if (v.getId() == R.id.earnprogresshint_getit_ll){
                    if(callback!=null){
                        callback.onGetItClicked();
                    }
                }else if(v.getId() == R.id.earnprogresshint_loseit_btn){
                    // Lose-it starts the fade-out and notifies the callback at once, before the
                    // fade ends; get-it only notifies and leaves any hiding to the callback.
                    playGoneAnimation();
                    if(callback!=null){
                        callback.onLoseItClicked();
                    }
                }
            }
        };
        gititBtn.setOnClickListener(debouncedClickListener);
        loseitBtn.setOnClickListener(debouncedClickListener);
        rootView.setOnClickListener(debouncedClickListener);
    }

    /**
     * Fades the whole hint out over 400 ms and then resets it; a cancelled animator still calls
     * onAnimationEnd, so the reset happens either way.
     */
    public void playGoneAnimation(){
        ObjectAnimator goneAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f);
        goneAnimator.setDuration(400);
        goneAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetAndGone();
            }
        });
        goneAnimator.start();
    }

    /**
     * Puts the view back in its pre-play state and can be called directly to hide it at once.
     * Removing every listener matters because each play adds new ones to the Lottie views.
     * INVISIBLE keeps their layout space, while GONE on the root removes the hint.
     */
    public void resetAndGone(){
        isMagnifierLoopLotvCanplay = false;
        magnifierRewardLotv.removeAllAnimatorListeners();
        magnifierRewardLotv.removeAllUpdateListeners();
        if(magnifierRewardLotv.isAnimating()){
            magnifierRewardLotv.cancelAnimation();
        }
        if(magnifierRewardLotv.getVisibility() == VISIBLE){
            magnifierRewardLotv.setVisibility(INVISIBLE);
        }

        magnifierLoopLotv.removeAllAnimatorListeners();
        magnifierLoopLotv.removeAllUpdateListeners();
        if(magnifierLoopLotv.isAnimating()){
            magnifierLoopLotv.cancelAnimation();
        }
        if(magnifierLoopLotv.getVisibility() == VISIBLE){
            magnifierLoopLotv.setVisibility(INVISIBLE);
        }

        openboxLotv.removeAllAnimatorListeners();
        openboxLotv.removeAllUpdateListeners();
        if(openboxLotv.isAnimating()){
            openboxLotv.cancelAnimation();
        }
        if(openboxLotv.getVisibility() == VISIBLE){
            openboxLotv.setVisibility(INVISIBLE);
        }

        // Alpha and translation values match the start values of the entrance animators, so the
        // next play begins from a consistent state.
        rootView.setAlpha(0.0f);
        rootView.setVisibility(GONE);
        maskView.setAlpha(0.0f);

        titleTxv.setAlpha(0.0f);
        titleLightBgv.setAlpha(0.0f);

        contentTxv.setAlpha(0.0f);
        contentTxv.setTranslationY(ViewUtils.dpToPx(30));

        gititBtn.setAlpha(0.0f);
        gititBtn.setTranslationY(ViewUtils.dpToPx(80));

        // Stays disabled until playMagnifierLooperAnimation fades it back in and enables it.
        loseitBtn.setEnabled(false);
        loseitBtn.setAlpha(0.0f);
    }

    public interface HintCallback{
        void onGetItClicked();
        void onLoseItClicked();
    }

    /**
     * Passes a click to handleClick only when the ClickThrottle allows it; the throttle belongs to
     * the listener instance, so all views sharing one instance share its limit.
     */
    abstract class DebouncedClickListener  implements OnClickListener {

        private ClickThrottle throttle = new ClickThrottle();

        @Override
        public void onClick(View v) {
            if (!throttle.isClickAllowed()) return;
            handleClick(v);
        }

        /**
         * 子类必须实现的方法，处理实际的点击逻辑
         * @param v 被点击的视图
         */
        protected abstract void handleClick(View v);
    }
}
