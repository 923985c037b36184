/*
 * Manages AppLovin MAX rewarded ads through static state: a list of loaders, one per configured ad
 * unit, built the first time AdsManager reports an activity onCreate. Callers preload, check
 * readiness and then show. Showing picks the ready loader with the highest priority and stores the
 * caller's RewardedCallback as the single currentListener, which each loader's SDK callbacks
 * notify until the ad is hidden. Preload callbacks sit in one shared list and hear about load
 * success or failure from every loader. Hiding or a display failure starts a new preload, and
 * failed loads retry with capped exponential backoff when the unit enables it.
 */
package art.color.planet.paint.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.calvara.app.tracking.AnalyticsTracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RewardedAdManager {
    

    @NonNull
    public static String nullString = "null";
    /**
     * Stays null until an onCreate sees a non-null current activity. It is built once and never
     * rebuilt, so later changes to the configured units are not picked up.
     */
    @Nullable
    private static List<RewardedAdLoader> loaders;
    /**
     * Holds one listener at a time. A later showRewardedAd replaces it, and it is cleared on hide
     * or through clearListener with the same object.
     */
    private static RewardedCallback currentListener;

    /**
     * Callbacks stay registered until removePreloadCallback is called. preloadAdWithCallback skips
     * duplicates.
     */
    private static final List<PreloadCallback> preloadCallbacks = new ArrayList<>(4);

    private static final AdsManager.AdLifecycleListener lifecycleListener = new AdsManager.AdLifecycleListener() {

        @Override
        public void onCreate() {
            final Activity activity = AdsManager.getCurrentActivity();
            if (activity != null) {
                if (loaders == null) {
                    loaders = new ArrayList<>();
                    List<AdUnit> configs = AdsManager.getRewardAdUnits();
                    for (AdUnit config : configs) {
                        final RewardedAdLoader loader = new RewardedAdLoader(activity, config);
                        loaders.add(loader);
                    }
                }
            }

            // The SDK is given the current activity even when it is null, and even when the
            // loaders already exist.
            MaxRewardedAd.updateActivity(activity);
        }

        @Override
        public void onDestroy() {
            Activity activity = AdsManager.getCurrentActivity();
            // After a destroy, the SDK is pointed at whichever activity AdsManager now reports as
            // current.
            MaxRewardedAd.updateActivity(activity);
        }
    };

    /**
     * Repeated calls do nothing, so the lifecycle listener is never added twice.
     */
    static void registerListener() {
        if (registered) {
            return;
        }
        AdsManager.addListener(lifecycleListener);
        registered = true;
    }

    private static boolean registered = false;

    static void unregisterListener() {
        AdsManager.removeListener(lifecycleListener);
        // Resetting the flag lets a later registerListener add the listener again.
        registered = false;
    }

    public static boolean hasReadyAd() {
        // Uses the unsorted lookup: any ready loader counts, whatever its priority.
        return findReadyLoader(false) != null;
    }

    public static boolean preloadAd() {
        return preloadAdWithCallback(null);
    }

    /**
     * Returns true whenever ads are enabled and loaders exist, even if no ad is ready. A
     * registered callback is notified at once when some loader is already ready, and again later
     * from onAdLoaded or onAdLoadFailed. For example, with two loaders where one is ready, the
     * other starts loading, every callback hears of success now, and hears again when the second
     * load finishes.
     */
    public static boolean preloadAdWithCallback(@Nullable PreloadCallback callback) {
        Timber.d("preload");
        if (callback != null && !preloadCallbacks.contains(callback)) {
            preloadCallbacks.add(callback);
        }

        if (AdsManager.isAdsEnabled() && loaders != null && !loaders.isEmpty()) {
            boolean isReady = false;
            // The activity is refreshed before any loadAd so the SDK loads against the current
            // screen.
            MaxRewardedAd.updateActivity(AdsManager.getCurrentActivity());
            for (RewardedAdLoader loader : loaders) {
                if (!loader.isReady()) {
                    loader.loadAd();
                } else {
                    isReady = true;
                }
            }
            if (isReady && !preloadCallbacks.isEmpty()) {
                // Iterating over a copy lets a callback remove itself while being notified without
                // a ConcurrentModificationException.
                for (PreloadCallback preloadCallback : new ArrayList<>(preloadCallbacks)) {
                    preloadCallback.onRewardedVideoLoadSuccess();
                }
            }
            return true;
        } else {
            // Ads are disabled, or no loaders exist yet because no activity onCreate has happened,
            // so every registered callback is told the load failed.
            if (!preloadCallbacks.isEmpty()) {
                for (PreloadCallback preloadCallback : preloadCallbacks) {
                    preloadCallback.onLoadFailed();
                }
            }
            return false;
        }
    }

    @Nullable
    private static RewardedAdLoader findReadyLoader(boolean sortByEcpm) {
        if (!AdsManager.isAdsEnabled()) {
            return null;
        }
        if (loaders == null) {
            return null;
        }
        RewardedAdLoader result = null;
        for (RewardedAdLoader loader : loaders) {
            if (loader.isReady()) {
                if (!sortByEcpm) {
                    return loader;
                } else {
                    if (result == null || loader.loaderConfig.priority > result.loaderConfig.priority) {
                        result = loader;
                    }
                }
            }
        }

        return result;
    }

    public static void removePreloadCallback(@NonNull PreloadCallback callback) {
        preloadCallbacks.remove(callback);
    }

    public interface PreloadCallback {
        void onRewardedVideoLoadSuccess();

        void onLoadFailed();
    }

    public static void clearListener(@Nullable RewardedCallback listener) {
        if (listener == null) {
            return;
        }
        // Only the same object is cleared, so a screen that has gone away cannot remove a listener
        // installed by a newer show.
        if (listener == currentListener) {
            currentListener = null;
        }
    }

    /**
     * Returns false without storing the listener when no ad is ready. The listener is set before
     * showAd so that display callbacks reach it, and it stays set even if showAd returns false.
     */
    public static boolean showRewardedAd(@NonNull AdTracker.AdPosition adPosition, @Nullable RewardedCallback listener) {
        final RewardedAdLoader loader = findReadyLoader(true);
        if (loader == null) {
            return false;
        }
        currentListener = listener;
        return loader.showAd(adPosition);

    }

    public interface RewardedCallback {
        void onAdDisplayFailed();

        void onAdDisplayed();

        void onAdClicked();

        void onRewardedVideoCompleted();

        void onRewardedVideoClosed();
    }

    /**
     * Wraps one MaxRewardedAd per ad unit and receives that ad's SDK callbacks. currentCallback
     * holds the position of the ad being shown and supplies the label for click and revenue
     * events.
     */
    private static class RewardedAdLoader implements MaxRewardedAdListener {
        private AdUnit loaderConfig;
        private final MaxRewardedAd rewardedAd;
        private int retryCount = 0;
        /**
         * Retries are scheduled on the main looper.
         */
        private final Handler retryHandler = new Handler(Looper.getMainLooper());
        private AdTracker.AdPosition currentCallback;

        RewardedAdLoader(Activity activity, AdUnit config) {
            rewardedAd = MaxRewardedAd.getInstance(config.adUnitId, activity);
            rewardedAd.setListener(this);
            loaderConfig = config;
        }

        private void loadAd() {
            // Any pending retry is dropped, so a manual load and a scheduled retry do not both
            // run.
            retryHandler.removeCallbacksAndMessages(null);
            rewardedAd.loadAd();
        }

        boolean isReady() {
            return rewardedAd.isReady();
        }

        boolean showAd(@NonNull AdTracker.AdPosition callback) {
            if (!isReady()) {
                return false;
            }
            currentCallback = callback;
            try {
                rewardedAd.showAd();
            } catch (Exception e) {
                // An exception from the SDK's show call is recorded to Crashlytics and reported as
                // a false return instead of being thrown.
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
            return true;
        }

        @Override
        public void onAdLoaded(final MaxAd ad) {
            // A successful load resets the backoff, so the next failure waits 2 seconds again.
            retryCount = 0;
            if (!preloadCallbacks.isEmpty()) {
                for (final PreloadCallback callback : new ArrayList<>(preloadCallbacks)) {
                    callback.onRewardedVideoLoadSuccess();
                }
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, final MaxError error) {
            if (loaderConfig.retryEnabled) {
                // Exponential backoff, capped at 2^6 seconds
                retryCount += 1;
                // The delay doubles with each failure and stops growing at 64 seconds: retryCount
                // 1 waits 2 s, 3 waits 8 s, and 6 or more waits 64 s.
                long delayMillis = (long) Math.pow(2, Math.min(6, retryCount));
                delayMillis = TimeUnit.SECONDS.toMillis(delayMillis);
                retryHandler.postDelayed(this::loadAd, delayMillis);
            }
            currentCallback = null;
            if (!preloadCallbacks.isEmpty()) {
                for (final PreloadCallback callback : preloadCallbacks) {
                    callback.onLoadFailed();
                }
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, MaxError error) {

            // The message includes the unit's priority with two decimals, plus the network, format
            // and SDK error text.
            String msg = String.format(Locale.getDefault(), "ad display failed. %s(%.02f) %s, %s, %s",
                    ad.getAdUnitId(), loaderConfig.priority, ad.getNetworkName(), ad.getFormat().getLabel(), error.getMessage());
            Exception exception = new Exception(msg.toString());
            currentCallback = null;
            FirebaseCrashlytics.getInstance().recordException(exception);

            // The listener is notified but not cleared here. It is cleared only on hide or through
            // clearListener.
            if (currentListener != null) {
                currentListener.onAdDisplayFailed();
            }
            // Preload the next rewarded ad
            RewardedAdManager.preloadAd();
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            // Revenue is reported when the ad is displayed. The label is empty when no position
            // was recorded.
            AdEventReporter.reportRevenue(AnalyticsTracker.AdType.RewardedVideo, AdTracker.AdPlacement.REWARD, ad, currentCallback == null ? "" : currentCallback.getLabel());
            if (currentListener != null) {
                currentListener.onAdDisplayed();
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            // Track click event
            AdEventReporter.reportClick(AnalyticsTracker.AdType.RewardedVideo, AdTracker.AdPlacement.REWARD, ad, currentCallback == null ? "" : currentCallback.getLabel());
            if (currentListener != null) {
                currentListener.onAdClicked();
            }
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            // Rewarded ad is hidden. Pre-load the next ad
            if (currentListener != null) {
                // The listener is cleared after the closed notice, so a later ad cannot call this
                // screen.
                currentListener.onRewardedVideoClosed();
                currentListener = null;
            }
            currentCallback = null;
            // The next ad is loaded right after one closes, so it can be ready for the next show.
            RewardedAdManager.preloadAd();
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            // Rewarded ad was displayed and user should receive the reward
            if (currentListener != null) {
                // The reward notice does not clear the listener, so onRewardedVideoClosed still
                // reaches it when the ad hides.
                currentListener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onRewardedVideoStarted(final MaxAd ad) {
        }

        @Override
        public void onRewardedVideoCompleted(final MaxAd ad) {
        }
    }
}
