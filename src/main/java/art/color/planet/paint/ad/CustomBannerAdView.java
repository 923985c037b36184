/*
 * Shows banner ads in a two-slot rotation: one loader's banner is on screen while the other loads
 * behind it. When the view becomes displayed, and again each time the refresh timer fires, the
 * hidden loader is checked. If it is ready, the two loaders trade roles, the new banner slides in
 * from the right and the old one slides out to the left, and the old loader is then recycled and
 * starts loading again. The view counts as displayed only while it is attached, VISIBLE, not
 * destroyed and, if its context has a lifecycle, RESUMED. The refresh timer runs only in that
 * state; destroy() tears everything down.
 */
package art.color.planet.paint.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.calvara.app.c.b;

import java.util.ArrayList;
import java.util.List;

import s.a.a;

/**
 * 缓存两个横幅，在横幅切换时可以直接展示已加载好的广告，让两个横幅轮流展示
 */
public class CustomBannerAdView extends FrameLayout implements LifecycleObserver {
    private static final long AUTO_REFRESH_INTERVAL = 30 * 1000;
    private static final long AUTO_REFRESH_INTERVAL_ADMOB = b.f(60, "YingYong", "AdMob_Banner", "Interval") * 1000;
    private static final long SWAP_ANIMATION_DURATION = 300;

    /**
     * Animators that are still running, so a new swap can cancel them before changing which loader
     * is which.
     */
    private List<Animator> animatorList = new ArrayList<>();

    private Lifecycle lifecycle;
    /**
     * Loader whose banner is on screen; it only gets a loaded ad by first being the background
     * loader.
     */
    private BannerAdLoader foregroundAdLoader;
    private BannerAdLoader backgroundAdLoader;

    private boolean isDisplayed = false;
    private boolean isDestroyed = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            swapBannerStepOne();
        }
    };

    /**
     * Needs at least two non-empty unit ids, one per loader. Only the background loader is loaded
     * here, so the first swap waits for it and then brings it to the front.
     */
    public CustomBannerAdView(@NonNull Context context) throws RuntimeException {
        super(context);
        String[] unitIds = AdUnitIdProvider.getAdUnitIds();
        if (unitIds.length < 2) {
            throw new RuntimeException("Banner ad unit id count < 2");
        }
        for (int i = 0; i < 2; i++) {
            if (TextUtils.isEmpty(unitIds[i])) {
                throw new RuntimeException("Banner ad unit id is empty");
            }
        }
        foregroundAdLoader = new BannerAdLoader(context, unitIds[0]);
        backgroundAdLoader = new BannerAdLoader(context, unitIds[1]);
        backgroundAdLoader.load();
        if (context instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) context).getLifecycle();
            lifecycle.addObserver(this);
        }
    }

    private void addBannerAdView(View adView) {
        // A view can have only one parent, and addView throws if it already has one, so the banner
        // is first taken out of any previous container.
        if (adView.getParent() != null) {
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
        }
        addView(adView);
    }

    private void cancelAnimation() {
        // Cancelling an animator fires its onAnimationEnd, so a pending exit callback still
        // removes, recycles and reloads the outgoing banner.
        for (Animator animator : animatorList) {
            if (animator != null) {
                animator.cancel();
            }
        }
        animatorList.clear();
    }

    private void changeDisplayState() {
        // 界面展示状态变化时, 启动或取消刷新任务
        boolean display = false;
        // Displayed only when every condition holds: not destroyed, lifecycle absent or RESUMED,
        // attached and VISIBLE. Acting only when the result changes keeps repeated events from
        // starting extra swaps.
        if (!isDestroyed && (lifecycle == null || lifecycle.getCurrentState() == Lifecycle.State.RESUMED)) {
            display = true;
        }
        if (!isAttachedToWindow()) {
            display = false;
        }
        if (getVisibility() != VISIBLE) {
            display = false;
        }
        if (display == isDisplayed) {
            return;
        }
        isDisplayed = display;
        if (display) {
            onShow();
        } else {
            onHide();
        }
    }

    private boolean isAdMobBannerAdLoader(BannerAdLoader adLoader) {
        return adLoader.isAdMob();
    }

    private void onHide() {
        stopAutoRefreshTimer();
    }

    private void onShow() {
        swapBannerStepOne();
    }

    private void showAnimation(boolean show, View view, Runnable onAnimationEnd) {
        // With a width of 1080 px, the incoming banner moves from 1080 to 0 and the outgoing one
        // from 0 to -1080, so they slide across together.
        float startTranslationX = show ? getWidth() : 0;
        float endTranslationX = show ? 0 : -getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, TRANSLATION_X, startTranslationX, endTranslationX);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }
        });
        animator.setDuration(SWAP_ANIMATION_DURATION);
        animatorList.add(animator);
        animator.start();
    }

    private void showSwapBannerAnimation(boolean useAdMob) {
        // 1.先做退场动画
        showAnimation(false, backgroundAdLoader.getAdView(), new Runnable() {
            @Override
            public void run() {
                // Reads the field when the animation ends, which is still the outgoing loader
                // because the exit callback runs during cancelAnimation, before any later swap.
                removeView(backgroundAdLoader.getAdView());
                // 3.退场动画完成后把不用的Banner进行销毁并重置
                backgroundAdLoader.recycle();
                backgroundAdLoader.load();
            }
        });
        // 2. 做入场动画
        addBannerAdView(foregroundAdLoader.getAdView());
        showAnimation(true, foregroundAdLoader.getAdView(), null);

        // The timer starts when the swap begins, so the animation time is added to the delay.
        startAutoRefreshTimer(useAdMob);
    }

    private void startAutoRefreshTimer(boolean useAdMob) {
        // Clears any earlier post so only one refresh is ever queued.
        handler.removeCallbacksAndMessages(null);
        if (b.d(false, "YingYong", "AdMob_Banner", "Enable") && useAdMob) {
            // The delay counts from the end of the slide: 30000 + 300 = 30300 ms on the default
            // path.
            handler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL_ADMOB + SWAP_ANIMATION_DURATION);
        } else {
            handler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL + SWAP_ANIMATION_DURATION);
        }
    }

    private void stopAutoRefreshTimer() {
        handler.removeCallbacksAndMessages(null);
    }

    private void swapBannerStepOne() {
        a.a("Banner 尝试切换");
        synchronized (this) {
            // 切换前先取消还在进行的动画
            cancelAnimation();
            // When the background ad is ready, the swap happens now. Otherwise it happens from the
            // loader's onLoaded callback, and only if the view is still displayed at that time.
            if (backgroundAdLoader.isReady()) {
                swapBannerStepTwo(isAdMobBannerAdLoader(backgroundAdLoader));
            } else {
                backgroundAdLoader.setCallback(new BannerAdLoader.BannerLoadCallback() {
                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onLoaded() {
                        // Cleared first so a later load result does not start a second swap
                        // through this callback.
                        backgroundAdLoader.setCallback(null);
                        if (isDisplayed) {
                            swapBannerStepTwo(isAdMobBannerAdLoader(backgroundAdLoader));
                        }
                    }
                });
            }
        }
    }

    /**
     * useAdMob describes the loader that becomes the foreground, and it selects the refresh
     * interval.
     */
    private void swapBannerStepTwo(boolean useAdMob) {
        // 2. 切换前景Banner和背景Banner
        BannerAdLoader tmp = foregroundAdLoader;
        foregroundAdLoader = backgroundAdLoader;
        backgroundAdLoader = tmp;
        // Removes both callbacks so a wait left over from swapBannerStepOne cannot start another
        // swap after this one.
        foregroundAdLoader.setCallback(null);
        backgroundAdLoader.setCallback(null);
        // The outgoing loader is stopped here; it is reloaded only after its exit animation ends.
        backgroundAdLoader.stop();
        // 3. 切换完成后做  Banner交替展示动画
        showSwapBannerAnimation(useAdMob);
    }

    public void destroy() {
        isDestroyed = true;
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
        handler.removeCallbacksAndMessages(null);
        // Listeners are removed before cancelling, so the exit callback does not recycle and
        // reload loaders that are about to be destroyed.
        for (Animator animator : animatorList) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animatorList.clear();
        removeAllViews();
        if (foregroundAdLoader != null) {
            foregroundAdLoader.destroy();
        }
        if (backgroundAdLoader != null) {
            backgroundAdLoader.destroy();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        changeDisplayState();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        destroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides directly instead of calling changeDisplayState, because isAttachedToWindow() still
        // returns true inside onDetachedFromWindow.
        if (isDisplayed) {
            isDisplayed = false;
            onHide();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        changeDisplayState();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        changeDisplayState();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        changeDisplayState();
    }
}
