/*
 * Requests and shows a rewarded ad, reporting each outcome through RewardAdCallback. request
 * stores the position and callback, then tries an ad that is already ready. Otherwise it checks
 * the network, starts a preload and polls on the main looper until an ad shows or the time limit
 * passes. One RewardedCallback is created lazily and reused for every show. It forwards display,
 * click, failure and close events.
 */
package art.color.planet.paint.ui.activity;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import art.color.planet.paint.ad.AdTracker;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.ad.RewardedAdManager;
import art.color.planet.paint.utils.NetworkUtils;

public class RewardAdLoader {

	private RewardedAdManager.RewardedCallback rewardAd;
	private RewardAdCallback callback;
	private AdTracker.AdPosition adEvent;
	private Runnable pendingTimeout = null;
	/**
	 * Cleared at the start of every show attempt and set by onRewardedVideoCompleted;
	 * onRewardedVideoClosed passes it on, so closing without completion reports false.
	 */
	private boolean rewardEarned = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns true only when RewardedAdManager has a ready ad and showRewardedAd accepts it; with
	 * no ready ad it returns false without showing anything.
	 */
	private boolean tryShowRewardAd() {
		rewardEarned = false;
		if (rewardAd == null) {
			rewardAd = new RewardedAdManager.RewardedCallback() {
				@Override
				public void onAdDisplayed() {
					AdTracker.logAdDisplay(AdTracker.AdPlacement.REWARD, adEvent);
					if (callback != null) {
						callback.onAdShown();
					}
				}

				@Override
				public void onAdClicked() {
					AdTracker.logAdClick(AdTracker.AdPlacement.REWARD, adEvent);
				}

				@Override
				public void onAdDisplayFailed() {
					// The listener is detached before the caller is told, both on display failure
					// and on close.
					RewardedAdManager.clearListener(this);
					if (callback != null) {
						callback.onAdDisplayFailed();
					}
				}

				@Override
				public void onRewardedVideoClosed() {
					RewardedAdManager.clearListener(this);
					if (callback != null) {
						callback.onAdClosed(rewardEarned);
					}
				}

				@Override
				public void onRewardedVideoCompleted() {
					rewardEarned = true;
				}
			};
		}
		if (RewardedAdManager.hasReadyAd()) {
			return RewardedAdManager.showRewardedAd(adEvent, rewardAd);
		}
		return  false;
	}

	@UiThread
	public void request(@NonNull AdTracker.AdPosition adEvent, @NonNull RewardAdCallback callback) {
		this.adEvent = adEvent;
		this.callback = callback;
		if (!AdsManager.isAdsEnabled()) {
			callback.onAdDisabled();
			return;
		}

		AdTracker.logAdShouldDisplay(AdTracker.AdPlacement.REWARD, this.adEvent);
		if (tryShowRewardAd()) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			callback.onNetworkUnavailable();
			return;
		}

		callback.onAdLoading();

		// When the preload cannot start, no polling begins; onAdDisabled is reported after 300 ms
		// instead.
		if (!RewardedAdManager.preloadAd()) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onAdDisabled();
				}
			}, 300);
			return;
		}

		// Removing any earlier poll means a repeated request leaves only one poll loop running for
		// this loader.
		if (pendingTimeout != null) {
			mainHandler.removeCallbacks(pendingTimeout);
		}
		final RewardAdCallback callbackRef = callback;
		// The first poll runs 200 ms after the request. The runnable reports onAdLoadFailed once
		// 8000 ms have passed since it was created; before that, it retries every 200 ms.
		pendingTimeout = new Runnable() {

			final long startTime = System.currentTimeMillis();

			@Override
			public void run() {
				if (!AdsManager.isAdsEnabled()) {
					callbackRef.onAdDisabled();
					return;
				}
				boolean didShow = tryShowRewardAd();
				if (!didShow) {
					if (System.currentTimeMillis() - startTime >= 8000) {
						callbackRef.onAdLoadFailed();
					} else {
						mainHandler.removeCallbacks(pendingTimeout);
						mainHandler.postDelayed(this, 200);
					}
				}
			}
		};
		mainHandler.postDelayed(pendingTimeout, 200);
	}

	/**
	 * Only the timeout poll is removed. A pending 300 ms onAdDisabled still runs.
	 */
	public void cancelPendingRequest() {
		if (pendingTimeout != null) {
			mainHandler.removeCallbacks(pendingTimeout);
		}
	}

	public interface RewardAdCallback {

		void onAdDisplayFailed();

		void onAdShown();

		void onAdLoadFailed();

		void onAdLoading();

		void onAdDisabled();

		void onAdClosed(boolean earnReward);

		void onNetworkUnavailable();

	}
}
