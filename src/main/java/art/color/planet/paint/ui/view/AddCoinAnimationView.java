/*
 * Plays a reward overlay in which coins appear, fly into the coin icon and raise the displayed
 * total from coinCount to coinCount plus addAmount. The constructor inflates the layout, scales it
 * for phone or tablet, and lays out one Lottie coin per preset position. playAnimation then drives
 * a timeline of posted runnables and animators. The coin flights, tag pulse, counter and
 * background fade all read the shared coinViews list, scale and flyDuration, so their timings stay
 * in step with the number of coins. AnimationEndListener tells the caller the sequence is over,
 * after the last coin's tag pulse.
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
import art.color.planet.paint.utils.DensityUtils;
import art.color.planet.paint.utils.ViewUtils;

import com.calvara.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class AddCoinAnimationView extends FrameLayout {
    private int coinCount;
    private int addAmount;

    private ViewGroup anchorLayout;

    private View backgroundView;

    private RelativeLayout contentLayout;

    private AppCompatTextView addCoinNumberText;

    private RelativeLayout getMoreTagLayout;
    private AppCompatTextView coinNumberText;
    private AppCompatTextView anchorText;
    private AppCompatImageView coinIcon;


    private MyLottieAnimationView completeLight;

    private MyLottieAnimationView lightEffect;

    private FrameLayout coinLayout;

    /**
     * Tablets draw at twice the base dp size and phones at 1.5 times. The coin size, coin offsets,
     * +N text size and coin area all multiply by this.
     */
    private float scale = DensityUtils.isTablet(AppContext.getContext()) ? 2.0f : 1.5f;
    /**
     * Milliseconds each coin takes to reach the coin icon. The counter delay and the background
     * fade timing are both derived from it.
     */
    private long flyDuration = 583;
    /**
     * The base coin is 36dp, so 54dp on a phone and 72dp on a tablet. The flight divides the
     * icon's size by these values to get its end scale.
     */
    private int coinWidth = DensityUtils.dpToPx(36.0f * scale);
    private int coinHeight = DensityUtils.dpToPx(36.0f * scale);
    private List<MyLottieAnimationView> coinViews = new ArrayList<>();

    private boolean backgroundVisible = true;

    /**
     * anchorLayout and anchorText may be null. A non-null anchorLayout aligns the tag's right
     * margin and keeps the add icon shown; a non-null anchorText also receives the running count.
     */
    public AddCoinAnimationView(@NonNull Context context, int coinCount, int addAmount, @Nullable ViewGroup anchorLayout, @Nullable AppCompatTextView anchorText) {
        super(context);
        this.coinCount = coinCount;
        this.addAmount = addAmount;
        this.anchorLayout = anchorLayout;
        this.anchorText = anchorText;
        initViews();
    }

    /**
     * Picks a preset set of dp offsets. addAmount 1, 2, 3, 4 and 6 get that many coins, and every
     * other value, including 0, 5 or anything above 6, gets the ten-coin set. So the number of
     * coins need not equal addAmount, and the later timings follow coinViews.size().
     */
    private void placeCoins() {
        List<Point> centers = new ArrayList<>();
        if (addAmount == 1) {
            centers.add(new Point(46, 46));
        } else if (addAmount == 2) {
            centers.add(new Point(37, 55));
            centers.add(new Point(49, 38));
        } else if (addAmount == 3) {
            centers.add(new Point(35, 59));
            centers.add(new Point(56, 50));
            centers.add(new Point(40, 34));
        } else if (addAmount == 4) {
            centers.add(new Point(55, 59));
            centers.add(new Point(29, 55));
            centers.add(new Point(55, 34));
            centers.add(new Point(35, 39));
        } else if (addAmount == 6) {
            centers.add(new Point(70, 64));
            centers.add(new Point(35, 72));
            centers.add(new Point(22, 45));
            centers.add(new Point(40, 24));
            centers.add(new Point(70, 40));
            centers.add(new Point(46, 50));
        } else {
            centers.add(new Point(34, 65));
            centers.add(new Point(64, 75));
            centers.add(new Point(73, 35));
            centers.add(new Point(14, 70));
            centers.add(new Point(10, 45));
            centers.add(new Point(23, 22));
            centers.add(new Point(51, 17));
            centers.add(new Point(83, 55));
            centers.add(new Point(57, 55));
            centers.add(new Point(40, 37));
        }

        for (Point point : centers) {
            MyLottieAnimationView coinView = new MyLottieAnimationView(getContext());
            coinView.setImageAssetsFolder("coin/coin");
            coinView.setAnimation("coin/coin.json");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(coinWidth, coinHeight);
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            // Offsets are in base dp and scaled like the coins, so the single-coin point (46, 46)
            // lands 69dp from the top-left on a phone.
            layoutParams.leftMargin = DensityUtils.dpToPx(point.x * scale);
            layoutParams.topMargin = DensityUtils.dpToPx(point.y * scale);
            coinView.setLayoutParams(layoutParams);
            coinLayout.addView(coinView);
            coinViews.add(coinView);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_add_coin_animation, this, true);
        backgroundView = findViewById(R.id.background_view);
        contentLayout = findViewById(R.id.content_layout);
        getMoreTagLayout = findViewById(R.id.get_more_tag_layout);
        // Copies the anchor's right margin so the tag sits in the same horizontal place. Both
        // views' layout params must be MarginLayoutParams for these casts.
        if (anchorLayout != null) {
            ((ViewGroup.MarginLayoutParams) getMoreTagLayout.getLayoutParams()).rightMargin = ((ViewGroup.MarginLayoutParams) anchorLayout.getLayoutParams()).rightMargin;
        } else {
            findViewById(R.id.get_more_add_icon).setVisibility(GONE);
        }
        coinNumberText = findViewById(R.id.coin_number_text);
        coinNumberText.setText(String.valueOf(coinCount));
        coinIcon = findViewById(R.id.coin_icon);
        addCoinNumberText = findViewById(R.id.add_coin_number);
        addCoinNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24 * scale);
        addCoinNumberText.setText("+" + addAmount);
        coinLayout = findViewById(R.id.coin_layout);
        // Enlarges the coin area to match the scaled coin offsets, truncating to int: 100px
        // becomes 150px on a phone.
        coinLayout.getLayoutParams().width *= scale;
        coinLayout.getLayoutParams().height *= scale;
        completeLight = findViewById(R.id.complete_light);
        completeLight.setScaleX(scale);
        completeLight.setScaleY(scale);
        lightEffect = findViewById(R.id.light_effect);
        lightEffect.setScaleX(scale);
        lightEffect.setScaleY(scale);
        placeCoins();
        // An empty listener still makes the overlay clickable, so taps land on it and are not
        // passed to the views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Counts linearly from coinCount to coinCount + addAmount and writes each value to the
     * overlay's number and, when given, to anchorText. It runs for 50ms per coin and starts
     * flyDuration after the flight phase, which is when the first coin lands. With ten coins it
     * runs from 583ms to 1083ms after the flights begin.
     */
    private void startCountAnimation() {
        ValueAnimator coinCountAnimator = ValueAnimator.ofInt(coinCount, coinCount + addAmount);
        coinCountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (anchorText != null) {
                    anchorText.setText(String.valueOf((int) animation.getAnimatedValue()));
                }
                coinNumberText.setText(String.valueOf((int) animation.getAnimatedValue()));
            }
        });
        coinCountAnimator.setInterpolator(new LinearInterpolator());
        coinCountAnimator.setDuration(coinViews.size() * 50);
        coinCountAnimator.setStartDelay(flyDuration);
        coinCountAnimator.start();
    }

    private void fadeBackground() {
        //背景渐隐
        ObjectAnimator backgroundAlphaDismissAnimator = ObjectAnimator.ofFloat(backgroundView,
                View.ALPHA, 1, 0);
        backgroundAlphaDismissAnimator.setInterpolator(new LinearInterpolator());
        // Timed to end as the last coin lands. For n coins the last flight starts at (n-1)*50 and
        // ends flyDuration later, so the 300ms fade starts at n*50 + flyDuration - 350, which is
        // 733ms for ten coins.
        backgroundAlphaDismissAnimator.setStartDelay((coinViews.size() * 50 + flyDuration) - 50 - 300);
        backgroundAlphaDismissAnimator.setDuration(300);
        backgroundAlphaDismissAnimator.start();
    }

    private ObjectAnimator scaleAnimator;

    /**
     * Plays a 140ms 1 to 1.2 to 1 bump on the tag. Coins land 50ms apart, so a pulse still running
     * is ended first, which snaps it to scale 1 before the next one starts. Only the last coin
     * passes a listener, so that listener sees only the final pulse end.
     */
    private void pulseGetMoreTag(Animator.AnimatorListener animatorListener) {
        if (scaleAnimator != null) {
            scaleAnimator.end();
        }
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(getMoreTagLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f));
        if (animatorListener != null) {
            scaleAnimator.addListener(animatorListener);
        }
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(140);
        scaleAnimator.start();
    }

    /**
     * Runs the whole sequence on a fixed timeline from this call. At 0ms the background (if
     * visible), the light effect and the content scale start together. At 166ms the Lottie
     * animations play and the +N text fades in. At 866ms the coins fly, the counter runs and the
     * +N text fades out. listener may be null; if given, it is called once, after the last coin's
     * pulse ends.
     */
    public void playAnimation(final AnimationEndListener listener) {
        //背景渐显
        ObjectAnimator backgroundAlphaShowAnimator = ObjectAnimator.ofFloat(backgroundView,
                View.ALPHA, 0, 1);
        backgroundAlphaShowAnimator.setInterpolator(new LinearInterpolator());
        backgroundAlphaShowAnimator.setDuration(1366);
        //高光渐显
        ObjectAnimator lightEffectAlphaShowAnimator = ObjectAnimator.ofFloat(lightEffect,
                View.ALPHA, 0, 0.8f);
        lightEffectAlphaShowAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0.21f, 0.21f, 1));
        lightEffectAlphaShowAnimator.setDuration(700);
        //高光渐隐
        ObjectAnimator lightEffectAlphaDismissAnimator = ObjectAnimator.ofFloat(lightEffect,
                View.ALPHA, 0.8f, 0);
        lightEffectAlphaDismissAnimator.setInterpolator(new LinearInterpolator());
        // Waits for the 700ms fade-in to finish before fading the light out, so both can sit in
        // one playTogether set.
        lightEffectAlphaDismissAnimator.setStartDelay(700);
        lightEffectAlphaDismissAnimator.setDuration(1000);
        //内容放大
        ObjectAnimator contentScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(contentLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1f));
        contentScaleAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0.21f, 0.21f, 1));
        contentScaleAnimator.setDuration(500);

        List<Animator> animators = new ArrayList<>(addAmount);
        if (backgroundVisible) {
            animators.add(backgroundAlphaShowAnimator);
        }
        animators.add(lightEffectAlphaShowAnimator);
        animators.add(lightEffectAlphaDismissAnimator);
        animators.add(contentScaleAnimator);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                //完结光芒动画
                completeLight.playAnimation();
                //高光动画
                lightEffect.playAnimation();

                //金币动画
                for (MyLottieAnimationView coinView : coinViews) {
                    coinView.playAnimation();
                }
                addCoinNumberText.animate()
                        .alpha(1)
                        .setDuration(300)
                        .start();
            }
        }, 166);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < coinViews.size(); i++) {
                    MyLottieAnimationView view = coinViews.get(i);
                    // Pivot at the top-left so that scaling keeps the corner reported by
                    // getLocationInWindow fixed, and the coin's corner ends on the icon's corner.
                    view.setPivotX(0);
                    view.setPivotY(0);
                    // Read once before the flight starts, while the translation is still zero, and
                    // used as the fixed start point.
                    int[] coinCenter = ViewUtils.getLocationInWindow(view);
                    AnimatorListenerAdapter animatorListenerAdapter;
                    // Only the last coin carries the end callback. It also starts last and all
                    // flights share one duration, so it lands last.
                    if (i < coinViews.size() - 1) {
                        animatorListenerAdapter = null;
                    } else {
                        animatorListenerAdapter = new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (listener != null) {
                                    listener.onEnd();
                                }
                            }
                        };
                    }
                    //坐标变换
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The icon position is read on every frame, so the coin still follows
                            // the icon if the icon moves during the flight.
                            int[] newCenter = ViewUtils.getLocationInWindow(coinIcon);
                            float fraction = (float) animation.getAnimatedValue();
                            view.setTranslationX((newCenter[0] - coinCenter[0]) * fraction);
                            view.setTranslationY((newCenter[1] - coinCenter[1]) * fraction);
                            // Scale goes from 1 to icon size over coin size. With a 40px icon and
                            // an 80px coin the ratio is 0.5, which gives 0.75 halfway through the
                            // flight.
                            view.setScaleX((coinIcon.getWidth() * 1f / coinWidth - 1) * fraction + 1);
                            view.setScaleY((coinIcon.getHeight() * 1f / coinHeight - 1) * fraction + 1);
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Each coin is hidden on arrival, and the tag pulses once per arriving
                            // coin.
                            view.setVisibility(GONE);
                            //Get More标签放大
                            pulseGetMoreTag(animatorListenerAdapter);
                        }
                    });
                    animator.setInterpolator(new AccelerateInterpolator());
                    // Coin i leaves i*50ms after the flight phase starts, which gives the
                    // 50ms-per-coin spacing that the counter and fade timings assume.
                    animator.setStartDelay(i * 50);
                    animator.setDuration(flyDuration);
                    animator.start();
                }
                //背景渐隐
                if (backgroundVisible) {
                    fadeBackground();
                }
                //总金币数变化动画
                startCountAnimation();
                addCoinNumberText.animate()
                        .alpha(0)
                        .setDuration(300)
                        .start();
            }
        }, 866);
    }

    /**
     * Must be called before playAnimation to affect the timeline, because the background fade-in
     * and fade-out are only added while this flag is true.
     */
    public void setBackgroundViewShow(boolean backgroundViewShow) {
        this.backgroundVisible = backgroundViewShow;
        backgroundView.setVisibility(backgroundViewShow ? VISIBLE : GONE);
    }

    public void setGetMoreAddIconShow(boolean showIcon) {
        findViewById(R.id.get_more_add_icon).setVisibility(showIcon ? VISIBLE : GONE);
    }

    public interface AnimationEndListener {
        void onEnd();
    }
}
