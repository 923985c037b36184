/*
 * Plays a reward celebration: up to three Lottie animations for coins, hints and brushes, over a
 * tap-absorbing backdrop that fades in and out over 2.3 s. Each play call shows its animation at
 * once if the needed compositions have loaded. Otherwise it stores a type code and text, and
 * pendingAction runs them once all three compositions have reported loaded. A single reward
 * centers its animation and hides the other two; the combined reward puts coins at the top and
 * hints and brushes at the bottom start and end. In each animation the text layer "+100" is
 * replaced through a TextDelegate and drawn in one bundled font.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import art.color.planet.oil.paint.canvas.number.free.R;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.TextDelegate;

public class StorePlayPurchaseSuccessView extends FrameLayout {

    private View bgView;
    private LottieAnimationView coinsAnimation;
    private LottieAnimationView hintsAnimation;
    private LottieAnimationView brushesAnimation;
    /**
     * These flags are set by the composition-loaded listeners and never reset. The deferred
     * playback waits for all three, even for a single reward.
     */
    volatile boolean coinsLoaded = false;
    volatile boolean hintsLoaded = false;
    volatile boolean brushesLoaded = false;
    private ObjectAnimator fadeAnimator;
    /**
     * Codes: 1 coins, 2 hints, 3 brushes, 10 all, -1 nothing pending. Only the latest deferred
     * request is kept, because a second call overwrites the code and text.
     */
    private volatile int pendingType = -1;
    private String pendingText;
    private String[] pendingTexts;
    private Runnable pendingAction;

    public StorePlayPurchaseSuccessView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StorePlayPurchaseSuccessView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Texts are read in the order coins, hints, brushes; an array shorter than three throws
     * ArrayIndexOutOfBoundsException. Coins is pinned to the top and centered horizontally. Hints
     * is pinned to the bottom start and brushes to the bottom end, and releasing the opposite
     * constraints keeps them from being centered.
     */
    private void setThreeTexts(@Size(3L) String[] texts) {
        ConstraintLayout.LayoutParams coinsParams = (ConstraintLayout.LayoutParams) coinsAnimation.getLayoutParams();
        coinsParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        coinsParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        coinsParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        coinsParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        coinsAnimation.setLayoutParams(coinsParams);

        ConstraintLayout.LayoutParams hintsParams = (ConstraintLayout.LayoutParams) hintsAnimation.getLayoutParams();
        hintsParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        hintsParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        hintsParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        hintsParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        hintsAnimation.setLayoutParams(hintsParams);

        ConstraintLayout.LayoutParams brushesParams = (ConstraintLayout.LayoutParams) brushesAnimation.getLayoutParams();
        brushesParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
        brushesParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        brushesParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        brushesParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        brushesAnimation.setLayoutParams(brushesParams);

        TextDelegate coinsTextDelegate = new TextDelegate(coinsAnimation);
        coinsTextDelegate.setText("+100", texts[0]);
        coinsAnimation.setTextDelegate(coinsTextDelegate);

        TextDelegate hintsTextDelegate = new TextDelegate(hintsAnimation);
        hintsTextDelegate.setText("+100", texts[1]);
        hintsAnimation.setTextDelegate(hintsTextDelegate);

        TextDelegate brushesTextDelegate = new TextDelegate(brushesAnimation);
        brushesTextDelegate.setText("+100", texts[2]);
        brushesAnimation.setTextDelegate(brushesTextDelegate);
    }

    /**
     * Constraining all four sides to the parent centers the view, which undoes any earlier
     * three-way layout from setThreeTexts.
     */
    private void setSingleText(@NonNull LottieAnimationView animationView, @NonNull String text) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) animationView.getLayoutParams();
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        animationView.setLayoutParams(params);

        TextDelegate textDelegate = new TextDelegate(animationView);
        textDelegate.setText("+100", text);
        animationView.setTextDelegate(textDelegate);
    }

    /**
     * The one animator drives both the backdrop's visibility and its alpha. The backdrop becomes
     * visible as the fade starts and GONE as it ends.
     */
    private ObjectAnimator createFadeAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(bgView, createAlphaHolder());
        animator.setDuration(2300L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bgView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bgView.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * Over 2300 ms, alpha rises from 0 to 0.7 in the first 5% (115 ms), holds until 95% (2185 ms),
     * then falls back to 0 over the last 115 ms.
     */
    private PropertyValuesHolder createAlphaHolder() {
        Keyframe k1 = Keyframe.ofFloat(0F, 0F);
        Keyframe k2 = Keyframe.ofFloat(0.05F, 0.7F);
        Keyframe k3 = Keyframe.ofFloat(0.95F, 0.7F);
        Keyframe k4 = Keyframe.ofFloat(1F, 0F);
        return PropertyValuesHolder.ofKeyframe("alpha", k1, k2, k3, k4);
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_store_play_purchase_success, this, true);
        bgView = view.findViewById(R.id.store_play_bgv);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes taps so they do not reach the views underneath
            }
        });
        coinsAnimation = view.findViewById(R.id.store_play_coins_lotv);
        hintsAnimation = view.findViewById(R.id.store_play_hints_lotv);
        brushesAnimation = view.findViewById(R.id.store_play_brushes_lotv);

        coinsAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                coinsLoaded = true;
                // Whichever of the three compositions loads last triggers the deferred request,
                // because each listener checks all three flags. The pendingType check skips the
                // run when nothing is waiting.
                if (coinsLoaded && hintsLoaded && brushesLoaded && pendingType > 0) {
                    pendingAction.run();
                }
            }
        });
        hintsAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                hintsLoaded = true;
                if (coinsLoaded && hintsLoaded && brushesLoaded && pendingType > 0) {
                    pendingAction.run();
                }
            }
        });
        brushesAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                brushesLoaded = true;
                if (coinsLoaded && hintsLoaded && brushesLoaded && pendingType > 0) {
                    pendingAction.run();
                }
            }
        });

        // The delegate returns this single font for every font family the animations ask for.
        final Typeface font = ResourcesCompat.getFont(getContext(), R.font.luckiestguyregular);
        FontAssetDelegate assetDelegate = new FontAssetDelegate() {
            @Override
            public Typeface fetchFont(String fontFamily) {
                return font;
            }
        };
        coinsAnimation.setFontAssetDelegate(assetDelegate);
        hintsAnimation.setFontAssetDelegate(assetDelegate);
        brushesAnimation.setFontAssetDelegate(assetDelegate);

        pendingAction = new Runnable() {
            @Override
            public void run() {
                switch (pendingType) {
                    case 1:
                        showCoins(pendingText);
                        break;
                    case 2:
                        showHints(pendingText);
                        break;
                    case 3:
                        showBrushes(pendingText);
                        break;
                    case 10:
                        showAll(pendingTexts);
                        break;
                }
                // Resetting the code after dispatch stops later load callbacks from replaying the
                // same reward. An unknown code is simply cleared.
                pendingType = -1;
            }
        };
    }

    /**
     * The first call creates the animator; later calls reuse it. Cancelling a running fade ends
     * it, which sets the backdrop GONE, and the restart makes it VISIBLE again from alpha 0.
     */
    private void playFade() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        } else {
            fadeAnimator = createFadeAnimator();
        }

        fadeAnimator.start();
    }

    private void showBrushes(@NonNull String text) {
        setSingleText(brushesAnimation, text);
        brushesAnimation.setVisibility(VISIBLE);
        coinsAnimation.setVisibility(GONE);
        hintsAnimation.setVisibility(GONE);
        brushesAnimation.playAnimation();

        playFade();
    }

    private void showCoins(@NonNull String text) {
        setSingleText(coinsAnimation, text);
        coinsAnimation.setVisibility(VISIBLE);
        hintsAnimation.setVisibility(GONE);
        brushesAnimation.setVisibility(GONE);
        coinsAnimation.playAnimation();

        playFade();
    }

    /**
     * All three animations start together, and one fade covers them.
     */
    private void showAll(@Size(3L) String[] texts) {
        setThreeTexts(texts);
        brushesAnimation.setVisibility(VISIBLE);
        coinsAnimation.setVisibility(VISIBLE);
        hintsAnimation.setVisibility(VISIBLE);
        coinsAnimation.playAnimation();
        hintsAnimation.playAnimation();
        brushesAnimation.playAnimation();

        playFade();
    }

    private void showHints(@NonNull String text) {
        setSingleText(hintsAnimation, text);
        hintsAnimation.setVisibility(VISIBLE);
        coinsAnimation.setVisibility(GONE);
        brushesAnimation.setVisibility(GONE);
        hintsAnimation.playAnimation();

        playFade();
    }

    /**
     * The brushes animation plays right away once its own composition has loaded. Otherwise the
     * request waits until all three compositions have loaded.
     */
    public void playBrushesSuccess(@NonNull String text) {
        if (brushesLoaded) {
            showBrushes(text);
        } else {
            pendingType = 3;
            pendingText = text;
        }
    }

    public void playCoinsSuccess(@NonNull String text) {
        if (coinsLoaded) {
            showCoins(text);
        } else {
            pendingType = 1;
            pendingText = text;
        }
    }

    /**
     * Here all three compositions must have loaded before anything plays directly, since every
     * view is shown.
     */
    public void playAllSuccess(@Size(3L) String[] texts) {
        if (coinsLoaded && hintsLoaded && brushesLoaded) {
            showAll(texts);
        } else {
            pendingType = 10;
            pendingTexts = texts;
        }
    }

    public void playHintsSuccess(@NonNull String text) {
        if (hintsLoaded) {
            showHints(text);
        } else {
            pendingType = 2;
            pendingText = text;
        }
    }
}
