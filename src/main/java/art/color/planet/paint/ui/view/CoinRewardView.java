/*
 * Builds and runs a full-screen coin reward overlay. The constructor inflates the layout, scales
 * it for tablets, and places between one and ten coin animation views, with the count chosen from
 * the reward size. playRewardAnimation then runs a fixed timeline: the background and light fade
 * in, the coin animations start, the coins fly into the coin icon one after another, and the shown
 * total counts up. The CompletionCallback fires once the last coin's arrival pulse ends.
 * setBackgroundViewShow must be called before playRewardAnimation to change which fades run.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.animation.PathInterpolatorCompat;

import art.color.planet.oil.paint.canvas.number.free.R;

import com.calvara.app.core.AppContext;

import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinRewardView extends FrameLayout{
    
    /**
     * Duration in ms of the "+N" label's fade-in and fade-out.
     */
    private static final int ADD_NUMBER_ANIMATION_DURATION = 300;

    private View backgroundView;
    private RelativeLayout contentLayout;
    private RelativeLayout getMoreTagLayout;
    private AppCompatTextView coinNumberText;
    @Nullable
    private AppCompatTextView secondaryNumberText;
    private AppCompatImageView coinIcon;
    private MyLottieAnimationView completeLight;
    private MyLottieAnimationView lightEffect;
    private AppCompatTextView addCoinNumberText;
    private FrameLayout coinLayout;
    private ObjectAnimator scaleAnimator;

    /**
     * One multiplier for every dp size in the overlay: 2 on tablets and 1.5 otherwise.
     */
    private float scale = UiUtils.isTablet(AppContext.getContext()) ? 2f : 1.5f;
    /**
     * Used both as the coin flight duration and as the delay before the count-up, so the count
     * starts as the first coin lands.
     */
    private long startDelay = 583L;
    /**
     * On a phone this is dpToPx(54). The flight's end scale is the coin icon's size divided by
     * this.
     */
    private int coinWidth = UiUtils.dpToPx(36 * scale);
    private int coinHeight = UiUtils.dpToPx(36 * scale);

    private int startCount;
    private int addCount;
    /**
     * Filled in positional order by createCoinViews. Its size sets the count-up duration, the
     * background fade delay, and which coin carries the completion listener.
     */
    private List<MyLottieAnimationView> coinViews = new ArrayList<>();
    @Nullable
    private ViewGroup marginReference;
    private boolean backgroundVisible = true;

    public CoinRewardView(@NonNull Context context, int startCount, int addCount, @Nullable ViewGroup marginReference, @Nullable AppCompatTextView secondaryNumberText) {
        super(context);
        this.startCount = startCount;
        this.addCount = addCount;
        this.marginReference = marginReference;
        this.secondaryNumberText = secondaryNumberText;
        initViews();
    }

    /**
     * Picks coin positions by reward size: at most 100 gives 1 coin, 200 gives 2, 300 gives 3, 400
     * gives 4, 600 gives 6, and anything larger gives 10. For example, addCount 250 falls in the
     * third tier and yields 3 coins.
     */
    private void createCoinViews() {
        List<Point> coinPositionList = new ArrayList<>();
        if (addCount <= 100) {
            coinPositionList.add(new Point(46, 46));
        } else if (addCount <= 200) {
            coinPositionList.add(new Point(37, 55));
            coinPositionList.add(new Point(49, 38));
        } else if (addCount <= 300) {
            coinPositionList.add(new Point(35, 59));
            coinPositionList.add(new Point(56, 50));
            coinPositionList.add(new Point(40, 34));
        } else if (addCount <= 400) {
            coinPositionList.add(new Point(55, 59));
            coinPositionList.add(new Point(29, 55));
            coinPositionList.add(new Point(55, 34));
            coinPositionList.add(new Point(35, 39));
        } else if (addCount <= 600) {
            coinPositionList.add(new Point(70, 64));
            coinPositionList.add(new Point(35, 72));
            coinPositionList.add(new Point(22, 45));
            coinPositionList.add(new Point(40, 24));
            coinPositionList.add(new Point(70, 40));
            coinPositionList.add(new Point(46, 50));
        } else {
            coinPositionList.add(new Point(34, 65));
            coinPositionList.add(new Point(64, 75));
            coinPositionList.add(new Point(73, 35));
            coinPositionList.add(new Point(14, 70));
            coinPositionList.add(new Point(10, 45));
            coinPositionList.add(new Point(23, 22));
            coinPositionList.add(new Point(51, 17));
            coinPositionList.add(new Point(83, 55));
            coinPositionList.add(new Point(57, 55));
            coinPositionList.add(new Point(40, 37));
        }
        
        // Each point is a top-start offset in dp, multiplied by scale, so a phone's Point(46, 46)
        // becomes a 69dp margin on both axes.
        for (Point point: coinPositionList) {
            MyLottieAnimationView coinView = new MyLottieAnimationView(getContext());
            coinView.setImageAssetsFolder("coin/coin");
            coinView.setAnimation("coin/coin.json");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(coinWidth, coinHeight);
            params.gravity = Gravity.TOP | Gravity.START;
            params.leftMargin = UiUtils.dpToPx(point.x * scale);
            params.topMargin = UiUtils.dpToPx(point.y * scale);
            coinView.setLayoutParams(params);
            coinLayout.addView(coinView);
            coinViews.add(coinView);
        }
    }

    private void initViews() {
        // Inflating with attachToRoot true adds the layout as children of this view, so the
        // findViewById calls below search that content.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_add_coin_animation, this, true);
        backgroundView = findViewById(R.id.background_view);
        contentLayout = findViewById(R.id.content_layout);
        getMoreTagLayout = findViewById(R.id.get_more_tag_layout);
        // Copies the reference view's right margin onto the tag layout so they line up. Both casts
        // need MarginLayoutParams. Without a reference, the add icon is hidden.
        if (marginReference != null) {
            int marginRight = ((ViewGroup.MarginLayoutParams) marginReference.getLayoutParams()).rightMargin;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getMoreTagLayout.getLayoutParams();
            layoutParams.rightMargin = marginRight;
        } else {
            findViewById(R.id.get_more_add_icon).setVisibility(GONE);
        }
        coinNumberText = findViewById(R.id.coin_number_text);
        coinNumberText.setText(String.valueOf(startCount));
        coinIcon = findViewById(R.id.coin_icon);
        addCoinNumberText = findViewById(R.id.add_coin_number);
        addCoinNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24 * scale);
        addCoinNumberText.setText("+" + addCount);
        coinLayout = findViewById(R.id.coin_layout);
        // Scales the pixel size set by the layout. The int compound assignment truncates any
        // fraction.
        coinLayout.getLayoutParams().width *= scale;
        coinLayout.getLayoutParams().height *= scale;
        completeLight = findViewById(R.id.complete_light);
        completeLight.setScaleX(scale);
        completeLight.setScaleY(scale);
        lightEffect = findViewById(R.id.light_effect);
        lightEffect.setScaleX(scale);
        lightEffect.setScaleY(scale);
        // Must come after coinLayout's lookup above, since the coins are added to it.
        createCoinViews();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow clicks so they don't reach the views underneath.
            }
        });
    }


    /**
     * Counts from startCount to startCount + addCount, spending 50ms per coin after a 583ms delay.
     * With 3 coins the count runs from 583ms to 733ms after it is called.
     */
    private void animateNumber() {
        final int currentScore = startCount;
        int targetScore = currentScore + addCount;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentScore, targetScore);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The optional external text mirrors the same value on each frame.
                if (secondaryNumberText != null) {
                    secondaryNumberText.setText(String.valueOf(animation.getAnimatedValue()));
                }
                coinNumberText.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });

        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(coinViews.size() * 50);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.start();
    }

    /**
     * Starts the 300ms fade so it ends when the last coin lands. With n coins the last flight ends
     * at (n-1)*50 + 583. The fade starts at n*50 + 583 - 350, so for 3 coins it runs from 383ms to
     * 683ms.
     */
    private void fadeOutBackground() {
        ObjectAnimator backgroundAlphaAnimator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1, 0);
        backgroundAlphaAnimator.setInterpolator(new LinearInterpolator());
        long fadeOutDelay = coinViews.size() * 50 + startDelay - 50L - 300L;
        backgroundAlphaAnimator.setStartDelay(fadeOutDelay);
        backgroundAlphaAnimator.setDuration(300L);
        backgroundAlphaAnimator.start();
    }

    /**
     * Ending a running pulse first snaps the tag back to scale 1 before the next one starts. This
     * stops rapid coin arrivals from stacking scales.
     */
    private void playPulseAnimation(Animator.AnimatorListener listener) {
        if (scaleAnimator != null) {
            scaleAnimator.end();
        }

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.2f, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.2f, 1);

        // Animates getMoreTagLayout from 1 to 1.2 and back to 1 over 140ms.
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(getMoreTagLayout, pvhX, pvhY);

        if (listener != null) {
            scaleAnimator.addListener(listener);
        }

        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(140L);
        scaleAnimator.start();
    }

    /**
     * The timeline runs from this call. At 0ms the background, light and content animators start
     * together. At 166ms the Lottie animations and the "+N" fade-in begin. At 866ms the coins fly,
     * the count-up starts and "+N" fades out.
     */
    public void playRewardAnimation(CompletionCallback callback) {
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0, 1);
        backgroundAnimator.setInterpolator(new LinearInterpolator());
        backgroundAnimator.setDuration(1366L);
        ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(lightEffect, View.ALPHA, 0, 0.8f);
        lightAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0.21f , 0.21f,  1));
        lightAnimator.setDuration(700L);
        // It is in the same set as lightAnimator, but its 700ms delay makes it take over the alpha
        // only when the fade-in finishes. The light peaks at 0.8 and is back at 0 by 1700ms.
        ObjectAnimator lightFadeOutAnimator = ObjectAnimator.ofFloat(lightEffect, View.ALPHA, 0.8f, 0);
        lightFadeOutAnimator.setInterpolator(new LinearInterpolator());
        lightFadeOutAnimator.setStartDelay(700L);
        lightFadeOutAnimator.setDuration(1000L);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1);
        ObjectAnimator contentAnimator = ObjectAnimator.ofPropertyValuesHolder(contentLayout, pvhX, pvhY);
        contentAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0.21f , 0.21f,  1));
        contentAnimator.setDuration(500L);
        List<Animator> animatorList = new ArrayList<>();
        // The background fade-in is skipped entirely when setBackgroundViewShow(false) was called
        // earlier.
        if (backgroundVisible) {
            animatorList.add(backgroundAnimator);
        }
        animatorList.add(lightAnimator);
        animatorList.add(lightFadeOutAnimator);
        animatorList.add(contentAnimator);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(animatorList);
        animatorSet.start();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                completeLight.playAnimation();
                lightEffect.playAnimation();
                for (MyLottieAnimationView coinView : coinViews) {
                    coinView.playAnimation();
                }
                addCoinNumberText.animate().alpha(1).setDuration(ADD_NUMBER_ANIMATION_DURATION).start();
            }
        }, 166L);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Coins launch 50ms apart in list order, and each flight lasts startDelay (583ms).
                for (int i = 0; i < coinViews.size(); i++) {
                    final MyLottieAnimationView coinView = coinViews.get(i);
                    // With the pivot at the top-left corner, scaling keeps that corner on the
                    // translated point. The coin's corner therefore lands exactly on the icon's
                    // corner.
                    coinView.setPivotX(0);
                    coinView.setPivotY(0);
                    // The coin's start position is read once, before any translation is applied.
                    final int[] location = ViewUtils.getLocationInWindow(coinView);

                    AnimatorListenerAdapter animatorListenerAdapter = null;
                    // Only the last coin gets the listener, so the callback runs once, after that
                    // coin's pulse ends.
                    if (i >= coinViews.size() - 1) {
                        animatorListenerAdapter = new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        };
                    }

                    final AnimatorListenerAdapter finalAnimatorListenerAdapter = animatorListenerAdapter;
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The icon's position is read again on every frame, so the flight
                            // follows the icon if it moves.
                            int[] coinLocation = ViewUtils.getLocationInWindow(coinIcon);
                            float ratio = (float) animation.getAnimatedValue();
                            coinView.setTranslationX((coinLocation[0] - location[0]) * ratio);
                            coinView.setTranslationY((coinLocation[1] - location[1]) * ratio);
                            float horizontalScale = coinIcon.getWidth() * 1.0f / coinWidth;
                            // Interpolates the scale from 1 at ratio 0 to iconWidth/coinWidth at
                            // ratio 1. For example, a 40px icon and a 54px coin end at about 0.74.
                            coinView.setScaleX((horizontalScale - 1) * ratio + 1);
                            float verticalScale = coinIcon.getHeight() * 1.0f / coinHeight;
                            coinView.setScaleY((verticalScale - 1) * ratio + 1);
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hides the coin on arrival and pulses the tag.
                            coinView.setVisibility(GONE);
                            playPulseAnimation(finalAnimatorListenerAdapter);
                        }
                    });
                    valueAnimator.setInterpolator(new AccelerateInterpolator());
                    valueAnimator.setStartDelay(i * 50);
                    valueAnimator.setDuration(startDelay);
                    valueAnimator.start();
                }

                // Runs only when the background is shown, because the fade targets backgroundView.
                if (backgroundVisible) {
                    fadeOutBackground();
                }
                animateNumber();
                addCoinNumberText.animate().alpha(0).setDuration(ADD_NUMBER_ANIMATION_DURATION).start();
            }
        }, 866L);
    }

    /**
     * Must be called before playRewardAnimation, which reads the flag when it builds the animator
     * list.
     */
    public void setBackgroundViewShow(boolean show) {
        backgroundVisible = show;
        backgroundView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setGetMoreAddIconShow(boolean show) { findViewById(R.id.get_more_add_icon).setVisibility(show ? VISIBLE : GONE); }

    public interface CompletionCallback {
        void onComplete();
    }
}
