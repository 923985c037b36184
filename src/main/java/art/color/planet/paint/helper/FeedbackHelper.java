package art.color.planet.paint.helper;

import android.app.Activity;

import art.color.planet.paint.R;

import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;
import com.calvara.app.gvtools.feedback.GVFeedbackHelper;
import com.calvara.app.gvtools.feedback.GVFeedbackStyle;
import com.calvara.app.gvtools.feedback.connection.FeedbackRequestData;

public class FeedbackHelper {

    /**
     * Style for the feedback screen: it enters with anim_enter while the caller stays still, and
     * leaves with anim_exit.
     */
    private static GVFeedbackStyle getSCFeedbackStyle(String channel) {
        GVFeedbackStyle style = new GVFeedbackStyle(channel);

        style.setCreateAnimResId(R.anim.anim_enter, R.anim.anim_no_change);
        style.setFinishAnimResId(R.anim.anim_no_change, R.anim.anim_exit);

        style.setTitleText(GVApplication.getContext().getString(R.string.gvessel_fankui_title));
        style.setTitleTextResId(R.style.feedback_title);
        style.setEditHintText(GVApplication.getContext().getString(R.string.gvessel_fankui_hint));
        style.setSendText(GVApplication.getContext().getString(R.string.gvessel_fankui_button_send));
        style.setToastText(GVApplication.getContext().getString(R.string.gvessel_fankui_toast_thanks));

        style.setBackImageFilterColorResId(android.R.color.black);
        style.setTitleTextColorResId(android.R.color.black);
        style.setShowDividerLine(true);

        style.setSendTextColorResId(android.R.color.white);

        return style;
    }

    private static FeedbackRequestData.Builder getBuilder() {
        long installTime;
        // Install time of the named package, or 0 when the lookup fails.
        try {
            installTime = GVApplication.getContext().getPackageManager()
                    .getPackageInfo("art.color.planet.oil.paint.canvas.number.free", 0)
                    .firstInstallTime;
        } catch (Exception e) {
            installTime = 0;
        }
        String country = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        if (country == null) {
            // Sends an empty locale instead of null when no country can be determined.
            country = "";
        }

        return new FeedbackRequestData.Builder()
                .setMuid(GVUtils.getMUID())
                .setBundleId("art.color.planet.oil.paint.canvas.number.free")
                .setVersionCode(72)
                .setLocale(country)
                .setInstallTimestamp(installTime);
    }

    public static void showFeedbackActivity(Activity activity, String channel) {
        FeedbackRequestData.Builder builder = getBuilder();
        // The channel serves both as the style channel and as the "position" value sent with the
        // report.
        builder.addCustomStringValue("position", channel);
        GVFeedbackHelper.startSCFeedbackActivity(activity, getSCFeedbackStyle(channel), builder.build());
    }
}
