/*
 * Opens the feedback screen with a styled FeedbackConfig and a FeedbackInfo carrying device and
 * app details. showFeedbackActivity builds the info, tags it with the channel as the position
 * extra, and launches FeedbackMainActivity with the style made for the same channel.
 */
package art.color.planet.paint.helper;

import android.app.Activity;

import art.color.planet.paint.R;

import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;
import com.calvara.app.gvtools.feedback.FeedbackConfig;
import com.calvara.app.gvtools.feedback.FeedbackMainActivity;
import com.calvara.app.gvtools.feedback.data.model.FeedbackInfo;

public class FeedbackHelper {

    private static FeedbackConfig getSCFeedbackStyle(String channel) {
        FeedbackConfig style = new FeedbackConfig(channel);

        style.setEnterAnimations(R.anim.anim_enter, R.anim.anim_no_change);
        style.setExitAnimations(R.anim.anim_no_change, R.anim.anim_exit);

        style.setTitle(AppContext.getContext().getString(R.string.gvessel_fankui_title));
        style.setTitleStyle(R.style.feedback_title);
        style.setHint(AppContext.getContext().getString(R.string.gvessel_fankui_hint));
        style.setSendButtonText(AppContext.getContext().getString(R.string.gvessel_fankui_button_send));
        style.setThanksToastText(AppContext.getContext().getString(R.string.gvessel_fankui_toast_thanks));

        // Colors are passed as resource ids, not as resolved color values.
        style.setBackIconColor(android.R.color.black);
        style.setTitleColor(android.R.color.black);
        style.setShowDividerLine(true);

        style.setSendButtonTextColor(android.R.color.white);

        return style;
    }

    private static FeedbackInfo getBuilder() {
        long installTime;
        try {
            // Reads the first install time of the fixed package name; any exception, such as the
            // package not being found under that name, leaves it at 0.
            installTime = AppContext.getContext().getPackageManager()
                    .getPackageInfo("art.color.planet.oil.paint.canvas.number.free", 0)
                    .firstInstallTime;
        } catch (Exception e) {
            installTime = 0;
        }
        String country = DeviceInfo.getCountry(AppContext.getContext());
        // A missing country is sent as an empty string.
        if (country == null) {
            country = "";
        }

        // The version code is the fixed value 72, not read from the installed package.
        return new FeedbackInfo()
                .setDeviceId(DeviceInfo.getMuid())
                .setPackageName("art.color.planet.oil.paint.canvas.number.free")
                .setVersionCode(72)
                .setCountry(country)
                .setFirstInstallTime(installTime);
    }

    public static void showFeedbackActivity(Activity activity, String channel) {
        FeedbackInfo builder = getBuilder();
        // The channel goes both into the info as the position extra and into the style.
        builder.putExtra("position", channel);
        FeedbackMainActivity.launch(activity, getSCFeedbackStyle(channel), builder.build());
    }
}
