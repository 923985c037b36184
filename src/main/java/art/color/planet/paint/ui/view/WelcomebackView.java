/*
 * Shows a "welcome back" overlay that offers free hints, with a looping hint animation and get-it
 * and lose-it buttons. The hint count comes from HintConfig and chooses both the animation asset
 * and the message text. playWelcomebackAnimation fades the view in and delays the lose-it button.
 * The lose-it button fades out through resetAndGone and then notifies ActionCallback. The
 * lifecycle methods pause the loop and resume it only while the view is visible, and the back key
 * is consumed while it shows.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import art.color.planet.paint.storage.HintConfig;
import art.color.planet.paint.utils.UiUtils;

public class WelcomebackView extends ConstraintLayout implements LifecycleObserver {
    private static final String TAG = "AURI_WCBV";
    /**
     * inflate with attachToRoot true returns the root passed in, so this refers to this view
     * itself. Hiding it hides the whole overlay.
     */
    View rootView;
    View getitBtn;
    View loseitBtn;
    TextView contentTxv;
    MyLottieAnimationView hintAnimV;
    ActionCallback callback;

    public WelcomebackView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public WelcomebackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WelcomebackView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initClick(){
        // rootView shares this listener but matches neither id, so taps on the backdrop are
        // consumed without effect. Get-it only notifies, while lose-it also fades the overlay out.
        ThrottledClickListener clickListener = new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(v.getId() == R.id.welcomeback_getit_ll){
                    if(callback != null) callback.onGetIt();
                } else if (v.getId() == R.id.welcomeback_loseit_btn) {
                    playGoneAnimation();
                    if(callback != null) callback.onLoseIt();
                }
            }
        };
        rootView.setOnClickListener(clickListener);
        getitBtn.setOnClickListener(clickListener);
        loseitBtn.setOnClickListener(clickListener);
    }

    private void initViews(@NonNull Context context){
        // A threshold of 5 selects the "+5" animation, and any other value uses the "+3" one. The
        // same number is inserted into the content text.
        int hintNum = HintConfig.getHintThreshold();
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_welcomeback, this, true);
        // The overlay starts hidden until playWelcomebackAnimation is called.
        rootView.setVisibility(GONE);
        // hint anim bar
        hintAnimV = rootView.findViewById(R.id.welcomeback_rewardhintnum_lotv);
        hintAnimV.setRepeatMode(ValueAnimator.RESTART);
        hintAnimV.setRepeatCount(ValueAnimator.INFINITE);
        if(hintNum == 5){
            hintAnimV.setAnimation("reward_hint/color_painting_alert_magnifier_loop_+5.json");
        }else{
            hintAnimV.setAnimation("reward_hint/color_painting_alert_magnifier_loop_+3.json");
        }
        hintAnimV.setImageAssetsFolder("reward_hint/images");
        // content
        contentTxv = rootView.findViewById(R.id.welcomeback_content_txv);
        String content = getResources().getString(R.string.gvessel_tuseye_continue_get_free_hints);
        content = UiUtils.formatTemplate(content, hintNum);
        contentTxv.setText(content);
        // buttons
        getitBtn = rootView.findViewById(R.id.welcomeback_getit_ll);
        loseitBtn = rootView.findViewById(R.id.welcomeback_loseit_btn);
        initClick();
    }

    public boolean isVisible(){
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * 检测返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Returning true consumes the back press only while the overlay is visible.
                // Otherwise the event goes to the default handling.
                if(isVisible()){
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "onPause: ");
        if (hintAnimV != null && hintAnimV.isAnimating()) {
            hintAnimV.pauseAnimation();
            Log.v(TAG, "hintAnimV.pauseAnimation()");
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "onResume: ");
        // Skips resuming while hidden, so the infinite loop never starts behind a hidden overlay.
        if (rootView.getVisibility() != VISIBLE) {
            return;
        }
        if(hintAnimV != null && !hintAnimV.isAnimating()){
            requestFocus();
            hintAnimV.playAnimation();
            Log.v(TAG, "hintAnimV.playAnimation()");
        }
    }

    /**
     * Fades over 400ms, then resetAndGone leaves the view hidden with its alpha at 0.
     */
    public void playGoneAnimation(){
        Log.v(TAG, "playGoneAnimation");
        // rootView
        ObjectAnimator objectAnim = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f);
        objectAnim.setDuration(400);
        objectAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetAndGone();
            }
        });
        objectAnim.start();
    }

    public void playWelcomebackAnimation(){
        Log.v(TAG, "playWelcomebackAnimation hintAnimV.playAnimation()");
        // Focus is requested so key events such as back can reach onKeyDown.
        requestFocus();
        hintAnimV.playAnimation();
        rootView.setVisibility(VISIBLE);
        // rootView
        ObjectAnimator objectAnim = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);
        objectAnim.setDuration(400);
        // loseit
        ObjectAnimator loseitAnim = ObjectAnimator.ofFloat(loseitBtn, "alpha", 0f, 1f);
        // The lose-it button becomes visible after 1500ms and enabled only when its fade ends,
        // about 1700ms in.
        loseitAnim.setStartDelay(1500);
        loseitAnim.setDuration(200);
        loseitAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loseitBtn.setEnabled(true);
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(objectAnim, loseitAnim);
        animSet.start();
    }

    /**
     * Restores the starting state: alpha 0 and a disabled lose-it button. The next
     * playWelcomebackAnimation then fades in from scratch.
     */
    public void resetAndGone(){
        Log.v(TAG, "resetAndGone");
        hintAnimV.pauseAnimation();
        loseitBtn.setAlpha(0f);
        loseitBtn.setEnabled(false);
        rootView.setAlpha(0f);
        rootView.setVisibility(GONE);
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public interface ActionCallback{
        void onGetIt();
        void onLoseIt();
    }
}
