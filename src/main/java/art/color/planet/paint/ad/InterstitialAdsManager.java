/*
 * Keeps one process-wide set of AppLovin MAX interstitial loaders, one per configured ad unit,
 * bound to the top AppCompatActivity found when initAds first succeeds. register adds an
 * AdsManager listener and calls initAds, which builds the loaders, hooks the activity's ON_DESTROY
 * and starts loading; unregister removes both and destroys every loader.
 * showInterstitialWithListener picks the highest-priority ready loader and wraps the caller's
 * listener so loading restarts after a failure or dismissal. reloadPending defers tearing down a
 * loader whose ad is on screen until that ad is dismissed, and each AdLoader retries failed loads
 * on the main looper with a capped backoff.
 */
package art.color.planet.paint.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.calvara.app.tracking.AnalyticsTracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.core.Logger2;

public class InterstitialAdsManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile InterstitialAdsManager instance;
    /**
     * Held weakly so the manager does not keep a destroyed activity alive; it is only used to
     * remove the lifecycle observer.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * null means not initialised: initAds does nothing while this is non-null, and releaseAds
     * resets it to null only when no loader was left showing.
     */
    private List<AdLoader> adLoaders = null;
    /**
     * Set by releaseAds when a loader was showing at teardown; the dismissal callback then
     * finishes the release instead of starting a new load.
     */
    private boolean reloadPending;

    @NonNull
    public static String nullLabel = "null";
    private LifecycleObserver lifecycleObserver;
    /**
     * Both callbacks call initAds, which returns at once while loaders exist, so they only build
     * loaders when none exist and a usable top activity is available.
     */
    private final AdsManager.AdLifecycleListener activityListener = new AdsManager.AdLifecycleListener() {
        @Override
        public void onCreate() {
            initAds();
        }

        @Override
        public void onDestroy() {
            initAds();
        }
    };

    private InterstitialAdsManager() {
    }

    /**
     * The unsynchronised first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads from both creating one.
     */
    public static InterstitialAdsManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdsManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when ads are disabled or there are no loaders. Otherwise it asks every loader
     * to load and returns true, even if each loader then skips because it is already loading,
     * showing or ready.
     */
    private boolean preloadAds(@Nullable LoadListener listener) {
        Logger2.log("preload");
        if (!AdsManager.isAdsEnabled()) {
            return false;
        }
        if (adLoaders == null || adLoaders.isEmpty()) {
            return false;
        }

        for (AdLoader loader : adLoaders) {
            loader.load(listener);
        }
        return true;
    }

    private void initAds() {
        if (adLoaders != null) {
            return;
        }
        Activity activity = AdsManager.getTopActivity(true);
        // Nothing is built unless the top activity is a live AppCompatActivity; adLoaders stays
        // null, so a later register or AdsManager callback can try again.
        if (!(activity instanceof AppCompatActivity) || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Logger2.log("create with activity: %s", activity);
        activityRef = new WeakReference<>((AppCompatActivity) activity);
        // On the activity's destroy, the observer removes itself and releases with checkShowing
        // true, so a loader whose ad is still on screen survives until it is dismissed.
        lifecycleObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void onDestroy() {
                if (activityRef != null && activityRef.get() != null && lifecycleObserver != null) {
                    activityRef.get().getLifecycle().removeObserver(lifecycleObserver);
                }
                releaseAds(true);
            }
        };
        ((AppCompatActivity) activity).getLifecycle().addObserver(lifecycleObserver);

        // An empty ad unit list leaves an empty but non-null list, which blocks further initAds
        // calls while preloadAds and isAdReady report nothing to load or show.
        adLoaders = new ArrayList<>();
        for (AdUnit adUnit : AdsManager.getInterstitialAdUnits()) {
            AdLoader adLoader = new AdLoader((AppCompatActivity) activity, adUnit);
            adLoaders.add(adLoader);
        }
        reloadPending = false;
        loadAds();
    }

    /**
     * With checkShowing true, showing loaders are kept and reloadPending is set; the list is
     * nulled only when no loader was kept. Example: of three loaders with one showing, two are
     * destroyed and the list stays non-null, holding the destroyed ones, whose isReady is false
     * because their maxAd is null.
     */
    private void releaseAds(boolean checkShowing) {
        if (adLoaders == null) {
            return;
        }
        reloadPending = false;
        for (AdLoader adLoader : adLoaders) {
            if (checkShowing && adLoader.showing) {
                reloadPending = true;
            } else {
                adLoader.destroy();
            }
        }
        if (!reloadPending) {
            adLoaders.clear();
            adLoaders = null;
        }
    }

    /**
     * Passes false so every loader is destroyed whether showing or not, then removes the listener
     * so later AdsManager callbacks no longer rebuild loaders.
     */
    void unregister() {
        AppCompatActivity boundActivity = activityRef != null ? activityRef.get() : null;
        if (boundActivity != null && lifecycleObserver != null) {
            boundActivity.getLifecycle().removeObserver(lifecycleObserver);
        }
        lifecycleObserver = null;
        releaseAds(false);
        AdsManager.removeListener(activityListener);
    }

    void register() {
        AdsManager.addListener(activityListener);
        initAds();
    }

    /**
     * check if has any cached ads for display
     *
     * @return true if has any ad cached
     */
    public boolean isAdReady() {
        if (!AdsManager.isAdsEnabled()) {
            return false;
        }
        if (adLoaders == null) {
            return false;
        }
        for (AdLoader adLoader : adLoaders) {
            if (adLoader.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * try to request ads.
     *
     * @return true if request has started
     */
    public boolean loadAds() {
        return preloadAds(null);
    }

    /**
     * show the preloaded interstitial Ads
     *
     * @param placement show position
     * @return true if successfully shown
     */
    public boolean showInterstitial(AdTracker.AdPosition placement) {
        return showInterstitialWithListener(placement, null);
    }

    /**
     * Returns true only when a ready loader accepted the show; the wrapped listener is what the
     * chosen loader calls back.
     */
    public boolean showInterstitialWithListener(AdTracker.AdPosition adPosition, @Nullable InterstitialListener listener) {
        if (!AdsManager.isAdsEnabled()) {
            return false;
        }

        if (adLoaders == null) {
            return false;
        }
        AdLoader showLoader = null;
        for (AdLoader adLoader : adLoaders) {
            if (adLoader.isReady()) {
                // Strictly greater priority means ties keep the earlier ready loader in list
                // order. Example: ready loaders with priorities 1.0, 3.0, 3.0 choose the second.
                if (showLoader == null || adLoader.adUnit.priority > showLoader.adUnit.priority) {
                    showLoader = adLoader;
                }
            }
        }
        return showLoader != null && showLoader.show(adPosition, new InterstitialListener() {
            @Override
            public void onInterstitialFailed() {
                if (listener != null) {
                    listener.onInterstitialFailed();
                }
                // After a failed display, loading starts again so another ad can become ready.
                loadAds();
            }

            @Override
            public void onInterstitialClicked() {
                if (listener != null) {
                    listener.onInterstitialClicked();
                }
            }

            @Override
            public void onInterstitialDismissed() {
                // The manager was released while this ad was on screen, so the dismissal now
                // destroys the remaining loaders and nulls the list instead of loading again.
                if (reloadPending) {
                    releaseAds(false);
                } else {
                    loadAds();
                }
                if (listener != null) {
                    listener.onInterstitialDismissed();
                }
            }

            @Override
            public void onInterstitialShown() {
                if (listener != null) {
                    listener.onInterstitialShown();
                }
            }
        });
    }

    /**
     * callback of preload interstitial ad
     */
    public interface LoadListener {
        void onInterstitialLoaded();

        void onLoadFailed();

        void onCancel();
    }

    /**
     * callback of interstitial ad show
     */
    public interface InterstitialListener {
        void onInterstitialClicked();

        void onInterstitialDismissed();

        void onInterstitialShown();

        void onInterstitialFailed();
    }

    /**
     * Wraps one MaxInterstitialAd and is set as its listener, so the MAX callbacks below drive the
     * loading and showing flags and forward to the stored load and show listeners.
     */
    private static class AdLoader implements MaxAdListener, MaxAdRevenueListener {

        /**
         * Main-looper handler that runs only the delayed retry; load and destroy cancel any queued
         * retry through it.
         */
        private final Handler handler;
        private MaxInterstitialAd maxAd;

        boolean loading;
        boolean showing;
        private int retryCount = 0;
        LoadListener pendingLoadListener;   //preload ads callback
        InterstitialListener showListener;  //show ads callback
        private AdTracker.AdPosition showPlacement;

        private AdUnit adUnit;

        AdLoader(AppCompatActivity activity, AdUnit adUnit) {
            handler = new Handler(Looper.getMainLooper());
            maxAd = new MaxInterstitialAd(adUnit.adUnitId, activity);
            maxAd.setListener(this);
            this.adUnit = adUnit;
            this.loading = false;
            this.showing = false;
        }

        /**
         * After this maxAd is null, so load does nothing and show and isReady return false for
         * this loader.
         */
        private void destroy() {
            pendingLoadListener = null;
            showListener = null;
            showPlacement = null;

            handler.removeCallbacksAndMessages(null);
            if (maxAd != null) {
                maxAd.setListener(null);
                maxAd.destroy();
                maxAd = null;
            }
        }

        private void loadNow() {
            load(null);
        }

        /**
         * Order matters: a showing ad reports failure, a ready ad reports loaded, and otherwise
         * onCancel fires before the listener is stored. While a request is in flight only the
         * stored listener is replaced, so at most one loadAd call is outstanding and an earlier
         * pending listener gets no result.
         */
        private void load(@Nullable LoadListener listener) {
            if (maxAd == null) {
                return;
            }
            if (showing) {
                if (listener != null) {
                    listener.onLoadFailed();
                }
                return;
            }
            if (isReady()) {
                if (listener != null) {
                    listener.onInterstitialLoaded();
                }
                return;
            }

            if (listener != null) {
                listener.onCancel();
            }

            pendingLoadListener = listener;
            if (loading) {
                return;
            }

            loading = true;
            // Cancels a queued backoff retry so it does not start a second request after this one.
            handler.removeCallbacksAndMessages(null);
            maxAd.loadAd();
            Logger2.log("start request %s(%.02f)", maxAd.getAdUnitId(), adUnit.priority);
        }

        public boolean isReady() {
            return maxAd != null && maxAd.isReady();
        }

        /**
         * Listener and placement are stored before showAd so the display callbacks can use them.
         * Returns true only when showAd returned without throwing; a thrown exception is recorded
         * to Crashlytics and false is returned.
         */
        public boolean show(AdTracker.AdPosition placement, @Nullable InterstitialListener listener) {
            if (maxAd == null) {
                return false;
            }
            if (showing) {
                showing = false;
                return false;
            }
            if (isReady()) {
                showListener = listener;
                showPlacement = placement;
                try {
                    maxAd.showAd();
                    return true;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            return false;
        }

        //------------------------------------------------
        // MAX interstitial ads callback begin
        //------------------------------------------------

        /**
         * @param ad The ad for which the ad was clicked.
         */
        @Override
        public void onAdClicked(MaxAd ad) {
            AdTracker.logAdClick(AdTracker.AdPlacement.INTERSTITIAL, showPlacement);
            AdEventReporter.reportClick(AnalyticsTracker.AdType.Interstitial, AdTracker.AdPlacement.INTERSTITIAL, ad, showPlacement != null ? showPlacement.getLabel() : "");
            if (showListener != null) {
                showListener.onInterstitialClicked();
            }
        }

        /**
         * @param ad    The ad for which the ad failed to display.
         * @param error An object that encapsulates error information.
         */
        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            showing = false;
            if (showListener != null) {
                showListener.onInterstitialFailed();
            }
            showListener = null;
            showPlacement = null;
            // The recorded message carries the unit id, the priority with two decimals, the
            // network, the format label and the MAX error message.
            String msg = String.format(Locale.getDefault(), "ad display failed. %s(%.02f) %s, %s, %s", ad.getAdUnitId(), adUnit.priority, ad.getNetworkName(), ad.getFormat().getLabel(), error.getMessage()).toString();
            FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
        }

        /**
         * @param ad The ad for which the ad was shown.
         */
        @Override
        public void onAdDisplayed(MaxAd ad) {
            // showing is set here, not in show, so releaseAds treats a loader as showing only once
            // its ad is actually on screen.
            showing = true;
            AdTracker.logAdDisplay(AdTracker.AdPlacement.INTERSTITIAL, showPlacement);
            AdEventReporter.reportRevenue(AnalyticsTracker.AdType.Interstitial, AdTracker.AdPlacement.INTERSTITIAL, ad, showPlacement != null ? showPlacement.getLabel() : "");
            if (showListener != null) {
                showListener.onInterstitialShown();
            }
        }

        /**
         * @param ad The ad for which the ad was hidden.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            // showing is cleared before the dismissal callback, so the wrapper's loadAds or
            // releaseAds sees this loader as no longer showing.
            showing = false;
            if (showListener != null) {
                showListener.onInterstitialDismissed();
            }
            showListener = null;
            showPlacement = null;
        }

        /**
         * @param adUnitId The ID of the ad unit on which the ad failed to load.
         * @param error    An object that encapsulates error information.
         */
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // A failed load also fails any stored show listener and clears the placement, in
            // addition to reporting to the pending load listener.
            loading = false;
            if (pendingLoadListener != null) {
                pendingLoadListener.onLoadFailed();
            }
            pendingLoadListener = null;
            showing = false;
            if (showListener != null) {
                showListener.onInterstitialFailed();
            }
            showListener = null;
            showPlacement = null;

            //retry the request with exponential backoff
            if (adUnit.retryEnabled) {
                retryCount++;
                // Delay in seconds is 2 to the power of the retry count capped at 6: first retry 2
                // s, second 4 s, sixth and later 64 s.
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                handler.postDelayed(() -> {
                    loadNow();
                }, delay);
            }
        }

        /**
         * @param ad The ad that finished loading.
         */
        @Override
        public void onAdLoaded(MaxAd ad) {
            loading = false;
            if (pendingLoadListener != null) {
                pendingLoadListener.onInterstitialLoaded();
            }
            pendingLoadListener = null;
            // A successful load resets the counter, so the next failure starts the backoff again
            // at 2 s.
            retryCount = 0;
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            //do nothing
        }

        //------------------------------------------------
        // MAX interstitial ads callback done
        //------------------------------------------------
    }
}
