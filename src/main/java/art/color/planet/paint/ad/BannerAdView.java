/*
 * A FrameLayout that hosts one adaptive MAX banner and starts loading it from the constructor.
 * When the configured country list contains the SDK's country code, an Amazon bid runs first, and
 * its response or error is attached to the MAX view as a local extra before loadAd. Otherwise MAX
 * loads directly. The view is its own MAX listener: loads and clicks are reported through
 * AdEventReporter with the banner placement and BANNER_PAINT label, then passed to an optional
 * BannerAdListener. Callers release the MAX view with destroy; a bid that returns afterwards finds
 * a null view and loads nothing.
 */
package art.color.planet.paint.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import art.color.planet.oil.paint.canvas.number.free.R;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;
import com.calvara.app.tracking.AnalyticsTracker;

import java.util.List;

import logging.core.Logger2;

public class BannerAdView extends FrameLayout implements MaxAdViewAdListener {

    public interface BannerAdListener {

        void onBannerLoaded();

        void onBannerClick();

    }

    /**
     * Static, so the Amazon registration in initAmazon runs at most once per process, however many
     * banners are built.
     */
    private static boolean amazonInitialized = false;

    /**
     * Null until setBannerAdViewListener is called and cleared again by destroy, so each callback
     * checks it before use.
     */
    private BannerAdListener bannerListener;

    private MaxAdView maxAdView;

    /**
     * Throws when config yields no banner ad unit id, so callers must catch RuntimeException; no
     * child view is added in that case.
     */
    public BannerAdView(@NonNull Activity activity) throws RuntimeException {
        super(activity);
        String adUnitId = AdsManager.getBannerAdUnitId();
        if (TextUtils.isEmpty(adUnitId)) {
            throw new RuntimeException("Banner ad unit is empty");
        }

        maxAdView = new MaxAdView(adUnitId, activity);
        maxAdView.setListener(this);

        // The height is the adaptive banner height for this activity, converted from dp to pixels,
        // and the width fills the parent. The adaptive_banner extra asks MAX for the adaptive size
        // that matches this layout.
        int adHeight = AppLovinSdkUtils.dpToPx(getContext(), MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adHeight));
        maxAdView.setExtraParameter("adaptive_banner", "true");
        maxAdView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.paint_bg));
        addView(maxAdView);

        // Amazon bids first in the configured countries, then Max loads
        if (isAmazonCountry()) {
            initAmazon(activity);
            DTBAdRequest loader = new DTBAdRequest();
            // The bid requests the fixed banner size from MaxAdFormat.BANNER.getSize(), not the
            // adaptive height used for the layout.
            AppLovinSdkUtils.Size adSize = MaxAdFormat.BANNER.getSize();
            loader.setSizes(new DTBAdSize(adSize.getWidth(), adSize.getHeight(), "YOUR_AMAZON_SLOT_UUID"));

            Logger2.log("amazon开始请求数据");
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    // The null check covers destroy running before the bid returns. Success or
                    // failure, MAX then loads once with the bid outcome attached.
                    if (maxAdView != null) {
                        // Set the amazon bid error
                        maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                        maxAdView.loadAd();

                        Logger2.log("amazon请求失败，MaxBanner开始请求 " + adError);
                    }
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse adResponse) {
                    if (maxAdView != null) {
                        maxAdView.setLocalExtraParameter("amazon_ad_response", adResponse);
                        maxAdView.loadAd();

                        Logger2.log("amazon请求成功，MaxBanner开始请求");
                    }
                }
            });
        } else {
            maxAdView.loadAd();
            Logger2.log("MaxBanner开始请求");
        }
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        // Click reporting happens before the listener is told, so it is sent even when no listener
        // is set.
        AdEventReporter.reportClick(AnalyticsTracker.AdType.Banner, AdTracker.AdPlacement.BANNER, maxAd,
                AdTracker.AdPosition.BANNER_PAINT.getLabel());

        if (bannerListener != null) {
            bannerListener.onBannerClick();
        }
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {

    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {

    }

    @Override
    public void onAdHidden(MaxAd maxAd) {

    }

    /**
     * A failure is only logged; no retry is made here and the listener is not told.
     */
    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        Logger2.log("MaxBanner广告加载失败。" + maxError);
    }

    /**
     * Revenue is reported when an ad loads, since onAdDisplayed does nothing; the listener is told
     * only after reporting.
     */
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        AdEventReporter.reportRevenue(AnalyticsTracker.AdType.Banner, AdTracker.AdPlacement.BANNER, maxAd,
                AdTracker.AdPosition.BANNER_PAINT.getLabel());

        if (bannerListener != null) {
            bannerListener.onBannerLoaded();
        }

        Logger2.log("MaxBanner广告加载成功。");
    }

    /**
     * The listener is cleared first so no later callback reaches it. The MAX view is then
     * destroyed and detached, and a second call finds it null and does nothing.
     */
    public void destroy() {
        bannerListener = null;

        if (maxAdView != null) {
            maxAdView.destroy();
            removeView(maxAdView);
            maxAdView = null;
        }
    }

    public void setBannerAdViewListener(BannerAdListener listener) {
        this.bannerListener = listener;
    }

    /**
     * The flag is set before registering, so every later call returns early even if registration
     * throws.
     */
    private static void initAmazon(Context context) {
        if (!amazonInitialized) {
            amazonInitialized = true;
        } else {
            return;
        }

        AdRegistration.getInstance("YOUR_AMAZON_APP_KEY", context);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    /**
     * @return 是否支持amazon广告
     */
    private static boolean isAmazonCountry() {
        // Returns false when the SDK configuration has no country code. Otherwise the code is
        // compared case-insensitively with each entry of YingYong/AmazonCountry, so "us" in config
        // matches "US".
        AppLovinSdk maxSdkBase = AppLovinSdk.getInstance(AppContext.getContext());
        String countryCode = maxSdkBase.getConfiguration().getCountryCode();
        Logger2.log("从Max拿到的country是" + countryCode);

        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }

        List<String> amazonCountrys = (List<String>) (List) ConfigApi.getList("YingYong", "AmazonCountry");
        for (String amazonCountry : amazonCountrys) {
            if (TextUtils.equals(amazonCountry.toUpperCase(), countryCode.toUpperCase())) {
                return true;
            }
        }

        return false;
    }

}
