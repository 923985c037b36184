/*
 * Reports ad events to analytics. Each of the three log methods returns at once when
 * AdsManager.isAdsEnabled() is false. Otherwise it sends one of the event names below, with the
 * placement key and the position label as two name/value pairs. The enums supply the strings that
 * reach the reports, so renaming a label changes the data rather than just the code. Display
 * events also go to Firebase for interstitial and reward placements. Should-display events are
 * forwarded to AdEventReporter with the matching AnalyticsTracker ad type.
 */
package art.color.planet.paint.ad;

import androidx.annotation.NonNull;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.core.AppContext;
import com.calvara.app.tracking.AnalyticsTracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AdTracker {

    /**
     * Event names passed as the first argument to Analytics.logFlurryEventPairs; each event
     * carries the two parameter keys declared below.
     */
    private static final String FLURRY_AD_CLICK = "Ad_Click";
    private static final String FLURRY_AD_DISPLAY = "Ad_Display";
    private static final String FLURRY_AD_SHOULD_DISPLAY = "Ad_Should_Display";

    private static final String PARAM_PLACEMENT = "placement";

    private static final String PARAM_POSITION = "position";

    /**
     * Marks where in the app an ad was requested. The label, not the constant name, is what gets
     * reported, and some labels drop the prefix: REWARD_ONRESUME_HINT reports "onresume_hint".
     */
    public enum AdPosition {
        INTERSTITIAL_BEGIN("interstitial_begin"),
        INTERSTITIAL_RESUME("interstitial_resume"),
        INTERSTITIAL_COMPLETE("interstitial_complete"),
        INTERSTITIAL_BACK("interstitial_back"),
        INTERSTITIAL_CHANGE_COLOR("interstitial_change_color"),

        REWARD_ONRESUME_HINT("onresume_hint"),
        REWARD_NORMAL_HINT("reward_normal_hint"),
        REWARD_NORMAL_BRUSH("reward_normal_brush"),
        REWARD_SPECIAL_HINT("special_hint"),
        BANNER_PAINT("banner_paint"),
        REWARD_COINS("reward_coins"),
        REWARD_WATERMARK("de_watermark"),

        PHOTO_UPLOAD("photo_upload"),
        ;

        private final String label;

        AdPosition(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * The key is the reported placement parameter. The same strings appear as literals in the
     * AdsManager calls to loadAdUnits, so a change here must be matched there to keep reports and
     * ad unit lookup aligned.
     */
    public enum AdPlacement {
        INTERSTITIAL("tatsu"),
        REWARD("tora"),
        BANNER("hebi");

        private final String key;

        AdPlacement(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }

    public static void logAdClick(@NonNull AdPlacement placement, @NonNull AdPosition position) {
        if (!AdsManager.isAdsEnabled()) {
            return;
        }

        Analytics.logFlurryEventPairs(FLURRY_AD_CLICK, PARAM_PLACEMENT, placement.getKey(),
                PARAM_POSITION, position.getLabel());

    }

    public static void logAdDisplay(@NonNull AdPlacement placement, @NonNull AdPosition position) {
        if (!AdsManager.isAdsEnabled()) {
            return;
        }

        Analytics.logFlurryEventPairs(FLURRY_AD_DISPLAY, PARAM_PLACEMENT, placement.getKey(),
                PARAM_POSITION, position.getLabel());

        // Only interstitial and reward displays get a parameterless Firebase event; a banner
        // display is logged through the call above only.
        if (AdPlacement.INTERSTITIAL.equals(placement)) {
            FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent("ad_display_in", null);
        } else if (AdPlacement.REWARD.equals(placement)) {
            FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent("ad_display_rv", null);
        }
    }

    public static void logAdShouldDisplay(@NonNull AdPlacement placement, @NonNull AdPosition position) {
        if (!AdsManager.isAdsEnabled()) {
            return;
        }

        Analytics.logFlurryEventPairs(FLURRY_AD_SHOULD_DISPLAY, PARAM_PLACEMENT, placement.getKey(),
                PARAM_POSITION, position.getLabel());

        // Each of the three placements maps to its AnalyticsTracker ad type, so the default branch
        // only matters if a constant is added without a case here.
        switch (placement) {
            case INTERSTITIAL:
                AdEventReporter.reportAdEvent(AnalyticsTracker.AdType.Interstitial, placement, position.getLabel());
                break;

            case REWARD:
                AdEventReporter.reportAdEvent(AnalyticsTracker.AdType.RewardedVideo, placement, position.getLabel());
                break;

            case BANNER:
                AdEventReporter.reportAdEvent(AnalyticsTracker.AdType.Banner, placement, position.getLabel());
                break;

            default:
                break;
        }
    }

}
