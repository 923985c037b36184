/*
 * Reacts to adapter state changes by refreshing whether ads are enabled and then switching between
 * the remove-ads purchase screen and the main screen. It checks which activity is on top of the
 * task first, so it neither relaunches a screen already shown nor leaves a screen that is not
 * showing. Remove-ads status comes from the purchase helper, and the tag, segment and vendor-list
 * hooks return empty values. Launches go through startActivityLogged; any exception while
 * launching is recorded to Crashlytics instead of being thrown.
 */
package art.color.planet.paint.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.iap.helper.IAPRemoveAdsHelper;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PoseidonIAPRemoveAdsActivity;

import com.calvara.app.framework.GVPoseidonAppleAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyPoseidonAppleAdapter extends GVPoseidonAppleAdapter {
    private void showAppleActivity() {
        try {
            Context context = getContext();
            Intent intentx = new Intent(context, PoseidonIAPRemoveAdsActivity.class);
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes
            // existing activities, so this one becomes the only one in the task.
            intentx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityLogged(context, intentx);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showMainActivity() {
        try {
            Context context = getContext();
            Intent intentx = new Intent(context, MainActivity.class);
            intentx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityLogged(context, intentx);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Compares the top activity's class name with the purchase screen. Any failure, such as no
     * task at index 0, yields false.
     */
    private boolean topActivityIsAppleActivity() {
        try {
            ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From M on, the app's own first task is read; before that, the single most recent
                // running task is used.
                String name = manager.getAppTasks().get(0).getTaskInfo().topActivity.getClassName();
                return name.equals(PoseidonIAPRemoveAdsActivity.class.getName());
            } else {
                String name = manager.getRunningTasks(1).get(0).topActivity.getClassName();
                return name.equals(PoseidonIAPRemoveAdsActivity.class.getName());
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public boolean isRemoveAdUser() {
        return IAPRemoveAdsHelper.isRemoveAdsUser();
    }

    @Override
    public void onAppleStateChanged(boolean canOfferRemoveAds) {
        // renew current AD enable state
        AdsManager.checkEnable();
        // When the offer is possible, the purchase screen opens unless it is already on top. When
        // it is not possible, the main screen opens only if the purchase screen is showing.
        if (canOfferRemoveAds) {
            if (!topActivityIsAppleActivity()) {
                showAppleActivity();
            }
        } else {
            if (topActivityIsAppleActivity()) {
                showMainActivity();
            }
        }
    }

    @Override
    public String GetAdsTag() {
        return "";
    }

    @Override
    public String GetCampaignTag() {
        return "";
    }

    @Override
    public List<String> vendorWhiteList() {
        return new ArrayList<>();
    }

    @Override
    public String getAPSegmentName() {
        return "";
    }

    /**
     * Logs a fixed marker before every launch. A null intent returns right after logging, without
     * starting anything.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
