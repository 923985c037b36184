/*
 * Purchase handler that moves the user between the remove-ads screen and the main screen as
 * show-state changes are reported. onShowStateChanged first initialises ads, then asks
 * isRemoveAdsActivityOnTop which activity tops the app's task. It starts the other screen only
 * when the top activity does not match the requested state, so a repeated callback does not
 * restart the same screen. Exceptions thrown while starting either screen go to Crashlytics
 * instead of propagating. Purchase state is read from RemoveAdsPurchase.
 */
package art.color.planet.paint.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PoseidonIAPRemoveAdsActivity;

import com.calvara.app.core.PurchaseHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdsNavigator extends PurchaseHandler {
    @Override
    public List<String> getSkuList() {
        // Returns a new, empty list on each call.
        return new ArrayList<>();
    }

    private void startRemoveAdsActivity() {
        try {
            Context context = getContext();
            Intent intent = new Intent(context, PoseidonIAPRemoveAdsActivity.class);
            // NEW_TASK lets a non-activity context start the activity. Together with CLEAR_TASK it
            // removes the task's existing activities, so back does not return to the old screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivitySafely(context, intent);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    private void startMainActivity() {
        try {
            Context context = getContext();
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivitySafely(context, intent);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    private boolean isRemoveAdsActivityOnTop() {
        boolean topActivity = false;
        try {
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // TaskInfo.topActivity exists only from API 23, so older releases read the top
            // activity through getRunningTasks instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                topActivity = activityManager.getAppTasks().get(0)
                        .getTaskInfo().topActivity.getClassName()
                        .equals(PoseidonIAPRemoveAdsActivity.class.getName());
            } else {
                topActivity = activityManager.getRunningTasks(1)
                        .get(0).topActivity.getClassName()
                        .equals(PoseidonIAPRemoveAdsActivity.class.getName());
            }
        } catch (Exception ignored) {
        }
        // Any exception, such as from an empty task list or a null top activity, leaves the result
        // false.
        return topActivity;
    }

    @Override
    public void onShowStateChanged(boolean isShow) {
        AdsManager.init();
        if (isShow) {
            if (!isRemoveAdsActivityOnTop()) {
                startRemoveAdsActivity();
            }
        } else {
            if (isRemoveAdsActivityOnTop()) {
                startMainActivity();
            }
        }
    }

    @Override
    public boolean isPurchased() {
        return RemoveAdsPurchase.isRemoveAdsPurchased();
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped without starting anything.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
