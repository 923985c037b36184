/*
 * Shows a full-screen overlay that offers a daily reward of 500 coins and plays its entrance and
 * collection animations. The constructor inflates the layout and wires views and listeners; show()
 * fills the texts from TimeBank and string resources and runs a 300 ms entrance animation. Tapping
 * actionLayout notifies the listener, hides the dialog, adds a CoinRewardView to play the reward
 * animation, then credits 500 to TimeBank. When that animation completes, the reward view is
 * removed and the listener hears onRewardDismissed. parentLayout, when given, aligns the coin tag
 * with it and keeps the add icon shown.
 */
package art.color.planet.paint.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.coin.TimeBank;

public class DailyRewardCoinView extends FrameLayout {
    private ViewGroup parentLayout;
    private View backgroundView;
    private ConstraintLayout dialogLayout;
    private RelativeLayout getMoreTagLayout;
    private AppCompatTextView coinNumberText;
    private ClipLayout actionLayout;
    private MyLottieAnimationView rewardCoinLightEffect;
    private AppCompatImageView rewardCoinActionLight;
    private MyLottieAnimationView rewardCoin;
    private AppCompatTextView rewardCoinBody;
    private AppCompatTextView rewardCoinNumber;
    private DailyRewardCoinListener listener;

    public DailyRewardCoinView(@NonNull Context context, ViewGroup parentLayout) {
        super(context);
        this.parentLayout = parentLayout;
        LayoutInflater.from(context).inflate(R.layout.layout_daily_reward_coin, this, true);
        initViews();
    }

    private void initViews() {
        backgroundView = findViewById(R.id.background_view);
        dialogLayout = findViewById(R.id.dialog_layout);

        getMoreTagLayout = findViewById(R.id.get_more_tag_layout);
        coinNumberText = findViewById(R.id.coin_number_text);
        actionLayout = findViewById(R.id.action_layout);
        rewardCoinLightEffect = findViewById(R.id.reward_coin_light_effect);
        rewardCoin = findViewById(R.id.reward_coin);
        rewardCoinActionLight = findViewById(R.id.reward_coin_action_light);
        rewardCoinBody = findViewById(R.id.reward_coin_body);
        rewardCoinNumber = findViewById(R.id.reward_coin_number);
        // Copies the parent's right margin onto the coin tag so both sit at the same distance from
        // the right edge; both layout params must be MarginLayoutParams or the cast throws.
        if (parentLayout != null) {
            ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) getMoreTagLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams layoutParam2 = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
            layoutParam.rightMargin = layoutParam2.rightMargin;
        } else {
            findViewById(R.id.get_more_add_icon).setVisibility(GONE);
        }
        // Moves the light strip across the coin while the coin animation runs. Animation progress
        // 0 to 0.5 maps to a weight of 0 to 1, which then stays at 1. The offset runs from minus
        // the strip width to the effect width. Example: strip 40, effect 200, progress 0.25 gives
        // weight 0.5 and translationX 240 x 0.5 - 40 = 80.
        rewardCoin.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedValue() != null) {
                    float value = (float) animation.getAnimatedValue();
                    float pinWeight = value > 0.5f ? 1f : value / 0.5f;
                    rewardCoinActionLight.setTranslationX((rewardCoinActionLight.getWidth() + rewardCoinLightEffect.getWidth()) * pinWeight - rewardCoinActionLight.getWidth());
                }
            }
        });
        // An empty click listener makes the overlay clickable, so taps on it are consumed here
        // instead of reaching views underneath.
        setOnClickListener(v -> {
        });
        actionLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRewardCollected();
            }
            showRewardDialog();
            // The credit comes after showRewardDialog, so the reward view is built from the
            // balance before these 500 coins are added.
            TimeBank.getInstance().add(500, "DAILY");
        });
    }

    private void showRewardDialog() {
        // Passes the current balance and the reward amount, plus the on-screen tag and number
        // views for the reward view to use.
        CoinRewardView coinRewardView = new CoinRewardView(getContext(), TimeBank.getInstance().getValue(), 500, getMoreTagLayout, coinNumberText);
        // Only this overlay's own background stays on screen; the reward view's background is
        // hidden.
        coinRewardView.setBackgroundViewShow(false);
        coinRewardView.setGetMoreAddIconShow(parentLayout != null);
        this.addView(coinRewardView);
        dialogLayout.setVisibility(GONE);
        coinRewardView.playRewardAnimation(new CoinRewardView.CompletionCallback() {
            @Override
            public void onComplete() {
                removeView(coinRewardView);
                if (listener != null) {
                    listener.onRewardDismissed();
                }
            }
        });
    }

    public void show() {
        coinNumberText.setText(String.valueOf(TimeBank.getInstance().getValue()));
        SpannableString span = new SpannableString("+500");
        // The plus sign is bold and the three digits at indices 1 to 3 are bold italic.
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 1, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        rewardCoinNumber.setText(span);
        String bodyText = getContext().getString(R.string.gvessel_coin_reward_dialog_body_premium_daily);
        String boldBodyText = getContext().getString(R.string.gvessel_coin_reward_dialog_body_premium_daily_bold);
        SpannableString bodySpan = new SpannableString(bodyText);
        // Bold is applied only when the bold string is not blank and occurs in the body, and then
        // only to its first occurrence.
        if (!TextUtils.isEmpty(boldBodyText.trim()) && bodyText.contains(boldBodyText)) {
            bodySpan.setSpan(new StyleSpan(Typeface.BOLD), bodyText.indexOf(boldBodyText), bodyText.indexOf(boldBodyText) + boldBodyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        rewardCoinBody.setText(bodySpan);
        AnimatorSet animatorSet = new AnimatorSet();
        
        ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0f, 1f);
        
        // The dialog scales from nothing to full size on both axes, and the overshoot interpolator
        // makes it go slightly past full size before settling.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(dialogLayout,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        scaleAnimator.setInterpolator(new OvershootInterpolator());

        ObjectAnimator moreTagAlphaAnimator = ObjectAnimator.ofFloat(getMoreTagLayout, View.ALPHA, 0f, 1f);
        
        // All three animators share the 300 ms duration set on the set and start together.
        animatorSet.playTogether(animator, scaleAnimator, moreTagAlphaAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    public void setDailyRewardCoinListener(DailyRewardCoinListener listener) {
        this.listener = listener;
    }

    public interface DailyRewardCoinListener {
        void onRewardCollected();
        void onRewardDismissed();
    }
}
