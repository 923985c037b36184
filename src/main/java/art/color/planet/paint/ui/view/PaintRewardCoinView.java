/*
 * Shows a coin reward dialog over the screen, then plays a coin-flight animation. The constructor
 * picks the layout once, based on whether ad removal was purchased. showRewardDialog stores the
 * coin count and reward amount, fills in the texts and animates the dialog in. The action button,
 * the skip button and the rewarded-ad callbacks each end in playCoinFlight, which shows a
 * CoinRewardView over the hidden dialog, removes it when done and calls the finish listener. In
 * premium mode, or after a completed rewarded video, TimeBank.add gets the amount and the flight
 * plays twice it; every other path plays the plain amount.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ad.AdTracker;
import art.color.planet.paint.ad.RewardedAdManager;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.utils.UiUtils;

public class PaintRewardCoinView extends FrameLayout {
    @Nullable
    private AppCompatTextView skipView;
    private RelativeLayout getMoreTagLayout;
    private AppCompatTextView coinNumberText;
    private ClipLayout actionLayout;
    private MyLottieAnimationView rewardCoinLightEffect;
    private MyLottieAnimationView rewardCoin;
    private AppCompatImageView rewardCoinActionLight;
    private AppCompatTextView rewardCoinBody;
    @Nullable
    private AppCompatImageView rewardCoinAdIcon;
    private AppCompatTextView rewardCoinActionText;
    private AppCompatTextView rewardCoinNumber;
    private String itemId;
    private RewardFinishListener finishListener;
    /**
     * A snapshot taken in showRewardDialog; the click path follows it even if ad readiness changes
     * later.
     */
    private boolean hasRewardVideo = false;
    /**
     * Read once in the constructor; it fixes both the inflated layout and the reward path.
     */
    private boolean premium;
    private ConstraintLayout dialogLayout;
    /**
     * Set by showRewardDialog, and read by every click handler and by playCoinFlight, so the
     * dialog must be shown before any click.
     */
    private int rewardAmount;
    private int coinCount;
    private View backgroundView;

    public PaintRewardCoinView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintRewardCoinView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.premium = RemoveAdsPurchase.isRemoveAdsPurchased();
        if (premium) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.layout_paint_reward_coin_premium, this, true);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.layout_paint_reward_coin, this, true);
        }
        initViews();
    }

    private void initViews() {
        backgroundView = findViewById(R.id.background_view);
        dialogLayout = (ConstraintLayout) findViewById(R.id.dialog_layout);
        getMoreTagLayout = (RelativeLayout) findViewById(R.id.get_more_tag_layout);
        coinNumberText = (AppCompatTextView) findViewById(R.id.coin_number_text);
        actionLayout = (ClipLayout) findViewById(R.id.action_layout);
        skipView = (AppCompatTextView) findViewById(R.id.skip_view);
        rewardCoinLightEffect = (MyLottieAnimationView) findViewById(R.id.reward_coin_light_effect);
        rewardCoin = (MyLottieAnimationView) findViewById(R.id.reward_coin);
        rewardCoinActionLight = (AppCompatImageView) findViewById(R.id.reward_coin_action_light);
        rewardCoinBody = (AppCompatTextView) findViewById(R.id.reward_coin_body);
        rewardCoinAdIcon = (AppCompatImageView) findViewById(R.id.reward_coin_ad_icon);
        rewardCoinActionText = (AppCompatTextView) findViewById(R.id.reward_coin_action_text);
        rewardCoinNumber = (AppCompatTextView) findViewById(R.id.reward_coin_number);

        // Slides the light image across during the first half of the coin animation and holds it
        // there afterwards. With a light width of 100 and an effect width of 300, translation is
        // -100 at progress 0, 100 at 0.25, and 300 from 0.5 onward.
        rewardCoin.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast assumes the animator reports its progress as a Float.
                if (animation.getAnimatedValue() != null) {
                    float rate = (float) animation.getAnimatedValue();
                    if (rate > 0.5f) {
                        rate = 1;
                    } else {
                        rate = rate / 0.5f;
                    }
                    rewardCoinActionLight.setTranslationX((rewardCoinActionLight.getWidth() + rewardCoinLightEffect.getWidth()) * rate - rewardCoinActionLight.getWidth());
                }
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing. Prevent the click event from propagating down further.
            }
        });
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Premium skips the ad entirely: the amount is added at once and the flight shows
                // double.
                if (premium) {
                    TimeBank.getInstance().add(rewardAmount, "NORMAL");
                    playCoinFlight(rewardAmount * 2);
                } else {
                    if (hasRewardVideo) {
                        // Logged before the attempt, so a wanted display is counted even when
                        // showing fails.
                        AdTracker.logAdShouldDisplay(AdTracker.AdPlacement.REWARD, AdTracker.AdPosition.REWARD_COINS);
                        // A false return means no ad was shown, and the plain amount is played
                        // right away.
                        if (!RewardedAdManager.showRewardedAd(AdTracker.AdPosition.REWARD_COINS, new RewardedAdManager.RewardedCallback() {
                            // Set on completion and read on close, so closing early plays only the
                            // plain amount.
                            private boolean completed = false;

                            @Override
                            public void onAdDisplayed() {
                                AdTracker.logAdDisplay(AdTracker.AdPlacement.REWARD, AdTracker.AdPosition.REWARD_COINS);
                                // The dialog is hidden while the ad covers the screen.
                                dialogLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdClicked() {
                                AdTracker.logAdClick(AdTracker.AdPlacement.REWARD, AdTracker.AdPosition.REWARD_COINS);
                            }

                            @Override
                            public void onAdDisplayFailed() {
                                RewardedAdManager.clearListener(this);
                            }

                            @Override
                            public void onRewardedVideoCompleted() {
                                completed = true;
                            }

                            @Override
                            public void onRewardedVideoClosed() {
                                // The callback is detached before the flight starts, so this
                                // callback object gets no further events.
                                RewardedAdManager.clearListener(this);
                                if (completed) {
                                    TimeBank.getInstance().add(rewardAmount, "NORMAL");
                                    playCoinFlight(rewardAmount * 2);
                                } else {
                                    playCoinFlight(rewardAmount);
                                }
                            }
                        })) {
                            playCoinFlight(rewardAmount);
                        }
                    } else {
                        playCoinFlight(rewardAmount);
                    }
                }
            }
        });


        if (skipView != null) {
            // Skipping always plays the plain amount without calling TimeBank.
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playCoinFlight(rewardAmount);
                }
            });
        }
    }

    /**
     * The parameter hides the field, so callers pass either the plain or the doubled amount;
     * coinCount still comes from the field.
     */
    private void playCoinFlight(int rewardAmount) {
        CoinRewardView coinRewardView = new CoinRewardView(getContext(), coinCount, rewardAmount, getMoreTagLayout, coinNumberText);
        // The flight view's own background and add icon are switched off; this view's get-more tag
        // and coin number text are passed in for it to animate.
        coinRewardView.setBackgroundViewShow(false);
        coinRewardView.setGetMoreAddIconShow(false);
        addView(coinRewardView);
        dialogLayout.setVisibility(View.GONE);
        coinRewardView.playRewardAnimation(new CoinRewardView.CompletionCallback() {
            @Override
            public void onComplete() {
                // Removed before the finish listener runs, so the listener sees this view without
                // the flight.
                removeView(coinRewardView);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    private void showSkipButton() {
        if (skipView != null) {
            // Fades the skip view in 1500 ms after the entrance ends and enables it when the fade
            // starts.
            skipView.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (skipView != null) {
                        skipView.setEnabled(true);
                    }
                }
            }).setStartDelay(1500).start();
        }
    }

    /**
     * Must run before any button is usable, because it sets the amounts and the ad snapshot that
     * the click handlers read.
     */
    public void showRewardDialog(final int coinCount, int rewardAmount) {
        this.coinCount = coinCount;
        this.rewardAmount = rewardAmount;
        hasRewardVideo = RewardedAdManager.hasReadyAd();
        coinNumberText.setText(String.valueOf(coinCount));
        String rewardNumber = "+" + rewardAmount;
        SpannableString rewardNumberSpannable = new SpannableString(rewardNumber);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        StyleSpan boldItalicSpan = new StyleSpan(Typeface.BOLD_ITALIC);
        // The plus sign is bold and the digits are bold italic; for "+50", index 0 is bold and
        // indexes 1 to 2 are bold italic.
        rewardNumberSpannable.setSpan(boldSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        rewardNumberSpannable.setSpan(boldItalicSpan, 1, rewardNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        rewardCoinNumber.setText(rewardNumberSpannable);

        if (premium) {
            String premiumText = getContext().getString(R.string.gvessel_coin_reward_dialog_body_premium);
            premiumText = UiUtils.formatTemplate(premiumText, rewardAmount);
            String boldText = getContext().getString(R.string.gvessel_coin_reward_dialog_body_premium_bold);
            SpannableString premiumTextSpannable = new SpannableString(premiumText);
            // Only the first occurrence of the bold text is styled, and bold text that is blank or
            // not found leaves the body plain.
            if (!TextUtils.isEmpty(boldText.trim()) && premiumText.contains(boldText)) {
                premiumTextSpannable.setSpan(new StyleSpan(Typeface.BOLD), premiumText.indexOf(boldText), premiumText.indexOf(boldText) + boldText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            rewardCoinBody.setText(premiumTextSpannable);
        } else {
            if (hasRewardVideo) {
                rewardCoinBody.setText(UiUtils.formatTemplate(getContext().getString(R.string.gvessel_coin_reward_dialog_body), rewardAmount));
                rewardCoinActionText.setText(R.string.gvessel_coin_reward_dialog_action);
            } else {
                String hasNotRewardText = getContext().getString(R.string.gvessel_coin_reward_dialog_body_has_not_reward_video);
                hasNotRewardText = UiUtils.formatTemplate(hasNotRewardText, rewardAmount);
                String boldText = getContext().getString(R.string.gvessel_coin_reward_dialog_body_has_not_reward_video_bold);
                SpannableString hasNotRewardTextSpannable = new SpannableString(hasNotRewardText);
                if (!TextUtils.isEmpty(boldText.trim()) && hasNotRewardText.contains(boldText)) {
                    hasNotRewardTextSpannable.setSpan(new StyleSpan(Typeface.BOLD), hasNotRewardText.indexOf(boldText), hasNotRewardText.indexOf(boldText) + boldText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                rewardCoinBody.setText(hasNotRewardTextSpannable);
                rewardCoinActionText.setText(R.string.gvessel_coin_reward_dialog_action_has_not_reward_video);
                // Without a video, the ad icon and skip view are hidden, so the action button is
                // the only way to continue.
                if (rewardCoinAdIcon != null) {
                    rewardCoinAdIcon.setVisibility(View.GONE);
                }
                if (skipView != null) {
                    skipView.setVisibility(View.GONE);
                }
            }
        }
        // Over 300 ms the background and get-more tag fade in while the dialog scales from 0 to 1
        // with overshoot; the skip button is scheduled when all three end.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0f, 1f);
        ObjectAnimator dialogAnim = ObjectAnimator.ofPropertyValuesHolder(dialogLayout, PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        dialogAnim.setInterpolator(new OvershootInterpolator());
        ObjectAnimator getMoreTagAnim = ObjectAnimator.ofFloat(getMoreTagLayout, View.ALPHA, 0f, 1f);
        animatorSet.playTogether(
                alphaAnim,
                dialogAnim,
                getMoreTagAnim
        );
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showSkipButton();
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOnRewardAnimationFinishListener(RewardFinishListener listener) {
        this.finishListener = listener;
    }

    public interface RewardFinishListener {
        void onFinish();
    }
}
