/*
 * Opens the library's feedback screen with a styled config and a description of this install.
 * buildFeedbackInfo collects the device id, package name, version code, country and first-install
 * time. buildFeedbackConfig sets the animations, strings, colors and a light status bar on white.
 * showFeedback passes the position to the config and also stores it as an extra on the info before
 * launching.
 */
package art.color.planet.paint.storage;

import android.app.Activity;
import android.content.pm.PackageInfo;

import art.color.planet.oil.paint.canvas.number.free.R;

import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;
import com.calvara.app.gvtools.feedback.FeedbackConfig;
import com.calvara.app.gvtools.feedback.FeedbackMainActivity;
import com.calvara.app.gvtools.feedback.data.model.FeedbackInfo;

public class FeedbackHelper {

    private static FeedbackInfo buildFeedbackInfo() {
        long firstInstallTime = 0L;
        try {
            // Looks up this app's own package, and if the lookup throws, the first-install time
            // stays 0.
            PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageInfo("art.color.planet.oil.paint.canvas.number.free", 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception ignored) {
        }
        String country = DeviceInfo.getCountryCode(AppContext.getContext());
        // A null country code is sent as an empty string.
        if (country == null) {
            country = "";
        }
        return new FeedbackInfo()
                .setDeviceId(DeviceInfo.getDeviceId())
                .setPackageName("art.color.planet.oil.paint.canvas.number.free")
                .setVersionCode(68)
                .setCountry(country)
                .setFirstInstallTime(firstInstallTime);
    }

    private static FeedbackConfig buildFeedbackConfig(String position) {
        FeedbackConfig config = new FeedbackConfig(position);
        // The screen opens with anim_enter over an unchanged caller, and closes with anim_exit.
        config.setEnterAnimations(R.anim.anim_enter, R.anim.anim_no_change);
        config.setExitAnimations(R.anim.anim_no_change, R.anim.anim_exit);

        config.setTitle(AppContext.getContext().getString(R.string.gvessel_fankui_title));
        config.setTitleStyle(R.style.feedback_title);

        config.setHint(AppContext.getContext().getString(R.string.gvessel_fankui_hint));
        config.setSendButtonText(AppContext.getContext().getString(R.string.gvessel_fankui_button_send));

        config.setThanksToastText(AppContext.getContext().getString(R.string.gvessel_fankui_toast_thanks));

        // These pass color resource ids rather than resolved color values.
        config.setTextColor(android.R.color.black);
        config.setTitleColor(android.R.color.black);

        config.setLightStatusBar(true);
        config.setStatusBarColor(android.R.color.white);

        return config;
    }

    public static void showFeedback(Activity activity, String position) {
        FeedbackInfo info = buildFeedbackInfo();
        info.putExtra("position", position);
        FeedbackMainActivity.launch(activity, buildFeedbackConfig(position), info.build());
    }
}
