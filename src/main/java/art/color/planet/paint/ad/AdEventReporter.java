/*
 * Forwards ad clicks, revenue and generic ad events from the mediation SDK to the shared
 * AnalyticsTracker, replacing null MaxAd fields with empty strings so the tracker gets text in
 * every slot. The methods are static and keep no state. reportRevenue also copies the SDK's
 * country code into DeviceInfo before it records revenue. Each call sends the placement key, the
 * ad type and a position label from the caller.
 */
package art.color.planet.paint.ad;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;
import com.calvara.app.tracking.AnalyticsTracker;

import timber.log.Timber;

public class AdEventReporter {
    /**
     * Callers must pass a non-null maxAd and placement, because this method has no null guard,
     * unlike reportRevenue.
     */
    public static void reportClick(AnalyticsTracker.AdType adType, AdTracker.AdPlacement placement, MaxAd maxAd, String posLabel) {
        Timber.d("adFormat = " + adType + "   " + "adPlacement = " + placement.getKey() + "  maxAd = " + maxAd);
        AnalyticsTracker.getInstance().reportAdClick(placement.getKey(),
                maxAd.getNetworkName() != null ? maxAd.getNetworkName() : "",
                adType,
                maxAd.getAdUnitId() != null ? maxAd.getAdUnitId() : "",
                2,
                posLabel);
    }

    public static void reportRevenue(AnalyticsTracker.AdType adType, AdTracker.AdPlacement placement, MaxAd maxAd, String posLabel) {

        // A null ad sends no revenue event and leaves the stored country code unchanged.
        if (maxAd == null) {
            return;
        }
        // The country comes from the AppLovin configuration. When it is null or empty, the value
        // already stored in DeviceInfo is kept.
        String country = AppLovinSdk.getInstance(AppContext.getContext()).getConfiguration().getCountryCode();
        if (!TextUtils.isEmpty(country)) {
            DeviceInfo.setCountryCode(country);
        }

        // The creative id fills two arguments in a row, and the ad type is sent both as the enum
        // and as its string. The double revenue is narrowed to float, so very small amounts lose
        // precision.
        AnalyticsTracker.getInstance().reportAdRevenue(placement.getKey(),
                maxAd.getNetworkName() != null ? maxAd.getNetworkName() : "",
                adType,
                maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "",
                maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "",
                maxAd.getAdUnitId() != null ? maxAd.getAdUnitId() : "",
                maxAd.getPlacement() != null ? maxAd.getPlacement() : "",
                adType.toString(),
                "",
                "",
                "",
                "USD",
                0,
                (float) maxAd.getRevenue(),
                maxAd.getNetworkName() != null ? maxAd.getNetworkName() : "",
                maxAd.getNetworkPlacement() != null ? maxAd.getNetworkPlacement() : "",
                "",
                "",
                2,
                posLabel);
    }

    /**
     * This method takes no MaxAd. The three country sources are only logged for debugging before
     * the event is sent.
     */
    public static void reportAdEvent(AnalyticsTracker.AdType adType, AdTracker.AdPlacement placement, String posLabel) {
        Timber.d("adFormat = " + adType.toString() + "   " + "adPlacement = " + placement.getKey());
        Timber.d("log country = " + DeviceInfo.getLogCountry(AppContext.getContext()) +
                " local country = " + DeviceInfo.getLocalCountry(AppContext.getContext()) +
                " ilrd country = " + DeviceInfo.getIlrdCountry());
        AnalyticsTracker.getInstance().reportAdEvent(placement.getKey(), adType, 2, posLabel);
    }
}
