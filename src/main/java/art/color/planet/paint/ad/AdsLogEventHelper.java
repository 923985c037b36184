/*
 * Records ad clicks, displays and display opportunities, each tagged with a placement label and a
 * position label taken from the two enums. Each method sends its event through GVAnalytics first;
 * displays can also go to Firebase Analytics, and display opportunities are forwarded to
 * VendorInfoHelper. No state is kept between calls, so call order does not matter.
 */
package art.color.planet.paint.ad;

import androidx.annotation.NonNull;

import com.calvara.app.analytics.GVAnalytics;
import com.calvara.app.framework.GVApplication;
import com.calvara.app.poseidon.PoseidonHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Static analytics helpers for ad clicks, displays and display opportunities. Every method returns
 * without logging while AdsManager.isAdsEnabled() is false.
 */
public final class AdsLogEventHelper {
    /**
     * The private constructor blocks instantiation, since only the static methods are used.
     */
    private AdsLogEventHelper() {}

    /**
     * Each constant carries the string sent as the "position" parameter, and that string can
     * differ from the constant's name: REWARD_ONRESUME_HINT sends "onresume_hint", not
     * "reward_onresume_hint".
     */
    public enum AdPosition {
        INTERSTITIAL_BEGIN("interstitial_begin"),
        INTERSTITIAL_RESUME("interstitial_resume"),
        INTERSTITIAL_COMPLETE("interstitial_complete"),
        INTERSTITIAL_BACK("interstitial_back"), INTERSTITIAL_CHANGE_COLOR("interstitial_change_color"),
        REWARD_ONRESUME_HINT("onresume_hint"), REWARD_NORMAL_HINT("reward_normal_hint"), REWARD_NORMAL_BRUSH("reward_normal_brush"),
        REWARD_SPECIAL_HINT("special_hint"),
        BANNER_PAINT("banner_paint"), REWARD_COINS("reward_coins"), REWARD_WATERMARK("de_watermark"), PHOTO_UPLOAD("photo_upload");

        private final String position;

        AdPosition(String position) {
            this.position = position;
        }

        public String getPosition() {
            return position;
        }
    }

    /**
     * Each constant carries the string sent as the "placement" parameter.
     */
    public enum AdPlacement {
        INTERSTITIAL("tatsu"), REWARD("tora"), BANNER("hebi");

        private final String placement;

        AdPlacement(String placement) {
            this.placement = placement;
        }

        public String getPlacement() {
            return placement;
        }
    }

    /**
     * The click event carries only the GVAnalytics call, with no Firebase or vendor step.
     */
    public static void logAdClick(@NonNull AdPlacement adPlacement, @NonNull AdPosition position) {
        if (!AdsManager.isAdsEnabled()) return;

        GVAnalytics.logEventToFlurry(
                "Ad_Click",
                "placement", adPlacement.getPlacement(),
                "position", position.getPosition()
        );
    }

    public static void logAdDisplay(@NonNull AdPlacement adPlacement, @NonNull AdPosition position) {
        if (!AdsManager.isAdsEnabled()) return;

        GVAnalytics.logEventToFlurry(
                "Ad_Display",
                "placement", adPlacement.getPlacement(),
                "position", position.getPosition()
        );

        // Only interstitial and reward displays reach Firebase, as parameterless events; a BANNER
        // display is logged through GVAnalytics alone.
        if(AdPlacement.INTERSTITIAL.equals(adPlacement)){
            FirebaseAnalytics.getInstance(GVApplication.getContext()).logEvent("ad_display_in", null);
        } else if(AdPlacement.REWARD.equals(adPlacement)) {
            FirebaseAnalytics.getInstance(GVApplication.getContext()).logEvent("ad_display_rv", null);
        }

    }

    public static void logAdShouldDisplay(@NonNull AdPlacement adPlacement, @NonNull AdPosition position) {
        if (!AdsManager.isAdsEnabled()) return;

        GVAnalytics.logEventToFlurry(
                "Ad_Should_Display",
                "placement", adPlacement.getPlacement(),
                "position", position.getPosition()
        );

        // Each placement maps to its PoseidonHelper ad format, and the position is passed on as
        // its plain string label rather than the enum.
        switch (adPlacement) {
            case REWARD:
                VendorInfoHelper.onAdShouldDisplay(PoseidonHelper.AdFormat.RewardedVideo, adPlacement, position.getPosition());
                break;
            case INTERSTITIAL:
                VendorInfoHelper.onAdShouldDisplay(PoseidonHelper.AdFormat.Interstitial, adPlacement, position.getPosition());
                break;
            case BANNER:
                VendorInfoHelper.onAdShouldDisplay(PoseidonHelper.AdFormat.Banner, adPlacement, position.getPosition());
                break;
            // This branch is never reached with the three current constants; a newly added
            // AdPlacement would get only the GVAnalytics event here until it gets its own case.
            default:
                break;
        }
    }
}
