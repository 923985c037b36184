/*
 * Shows a rewarded video ad and reports each outcome through Callback. playRewardAds first tries
 * an already loaded ad; otherwise it checks the network, asks RewardAdsManager to load, and polls
 * every 200 ms until an ad shows or 8 seconds pass. One show listener is created lazily and
 * reused; it logs clicks and displays, records completion and removes itself on error or close.
 * release cancels polling and detaches the listener.
 */
package art.color.planet.paint.ui.activity;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import art.color.planet.paint.ad.AdsLogEventHelper;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.ad.RewardAdsManager;
import art.color.planet.paint.utils.NetworkUtils;

public class PlayRewardAdsHelper {
    private static final long HINT_REWARD_AD_TIMEOUT = 8 * 1000L;
    private static final long HINT_REWARD_AD_RETRY_DELAY = 200L;
    private final Handler mainHandler; // Must in main thread
    private AdsLogEventHelper.AdPosition adPosition;
    private Runnable hintRewardRunnable = null;
    private Callback callback;
    /**
     * Reset to false on each show attempt and set only by onRewardedVideoCompleted, so a video
     * closed before completion reports false.
     */
    private boolean isRewarded = false;
    private RewardAdsManager.RewardVideoShowListener videoShowListener;

    /**
     * onNetUnavailable, onVideoLoadFailed and onVideoLoadTimeOut end an attempt before any video
     * shows; onVideoLoading precedes polling; onVideoStartPlaying, onVideoPlayError and
     * onVideoClosed come from the show listener.
     */
    public interface Callback {
        void onNetUnavailable();
        void onVideoLoading();
        void onVideoLoadFailed();
        void onVideoLoadTimeOut();
        void onVideoStartPlaying();
        void onVideoPlayError();
        void onVideoClosed(boolean isRewarded);
    }

    public PlayRewardAdsHelper() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private boolean showRewardAd() {
        isRewarded = false;

        // The listener reads the fields adPosition and callback at event time, so one instance
        // serves every later call with its newest values.
        if (videoShowListener == null) {
            videoShowListener = new RewardAdsManager.RewardVideoShowListener() {
                @Override
                public void onRewardedVideoClicked() {
                    AdsLogEventHelper.logAdClick(AdsLogEventHelper.AdPlacement.REWARD, adPosition);
                }

                @Override
                public void onRewardedVideoStarted() {
                    AdsLogEventHelper.logAdDisplay(AdsLogEventHelper.AdPlacement.REWARD, adPosition);
                    if (callback != null) {
                        callback.onVideoStartPlaying();
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    isRewarded = true;
                }

                @Override
                public void onRewardedVideoPlaybackError() {
                    RewardAdsManager.removeRewardVideoShowListener(this);
                    if (callback != null) {
                        callback.onVideoPlayError();
                    }
                }

                @Override
                public void onRewardedVideoClosed() {
                    RewardAdsManager.removeRewardVideoShowListener(this);
                    if (callback != null) {
                        callback.onVideoClosed(isRewarded);
                    }
                }
            };
        }

        if (RewardAdsManager.hasRewardAds()) {
            // The result decides whether playRewardAds stops here or falls through to loading.
            return RewardAdsManager.showRewardAds(adPosition, videoShowListener);
        } else {
            return false;
        }
    }

    @UiThread
    public void playRewardAds(@NonNull AdsLogEventHelper.AdPosition adPosition, @NonNull Callback listener) {
        this.adPosition = adPosition;
        this.callback = listener;
        if (!AdsManager.isAdsEnabled()) {
            listener.onVideoLoadFailed();
            return;
        }
        AdsLogEventHelper.logAdShouldDisplay(AdsLogEventHelper.AdPlacement.REWARD, this.adPosition);

        if (showRewardAd()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            listener.onNetUnavailable();
            return;
        }

        listener.onVideoLoading();

        // When loadRewardAds returns false the helper skips polling and reports failure after 300
        // ms.
        if (RewardAdsManager.loadRewardAds()) {
            // Cancels a poll left from an earlier call so only one polling chain runs.
            if (hintRewardRunnable != null) {
                mainHandler.removeCallbacks(hintRewardRunnable);
            }

            hintRewardRunnable = new Runnable() {
                // Captured when the runnable is created, so the 8 second limit counts from the
                // load request, not from each retry.
                final long startTime = System.currentTimeMillis();

                @Override
                public void run() {
                    if (!AdsManager.isAdsEnabled()) {
                        listener.onVideoLoadFailed();
                        return;
                    }

                    if (!showRewardAd()) {
                        // With a 200 ms delay this gives about 40 show attempts; the first one at
                        // or after 8000 ms that still fails reports the timeout and stops polling.
                        if (System.currentTimeMillis() - startTime >= HINT_REWARD_AD_TIMEOUT) {
                            listener.onVideoLoadTimeOut();
                        } else {
                            mainHandler.removeCallbacks(hintRewardRunnable);
                            mainHandler.postDelayed(this, HINT_REWARD_AD_RETRY_DELAY);
                        }
                    }
                }
            };

            mainHandler.postDelayed(hintRewardRunnable, HINT_REWARD_AD_RETRY_DELAY);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoLoadFailed();
                }
            }, 300L);
        }
    }

    public void release() {
        callback = null;
        stopLoadRewardAd();
        // Detaching the listener keeps late video events from reaching this helper after release.
        RewardAdsManager.removeRewardVideoShowListener(videoShowListener);
    }

    public void stopLoadRewardAd() {
        if (hintRewardRunnable != null) {
            mainHandler.removeCallbacks(hintRewardRunnable);
        }
    }
}
