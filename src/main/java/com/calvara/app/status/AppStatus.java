package com.calvara.app.status;

import android.app.ActivityManager;
import android.content.Context;

import com.calvara.app.core.AppContext;
import com.calvara.app.core.StoredVersion;

import java.util.List;

/**
 * Install and run state of the app in this launch.
 */
public class AppStatus {

    /**
     * True in the first launch after a fresh install (no version kept from an earlier launch).
     */
    public static boolean isNewInstall() {
        return AppContext.getStoredVersion() == null;
    }

    /**
     * True in the first launch after an update to a higher version.
     */
    public static boolean isUpgrade() {
        StoredVersion stored = AppContext.getStoredVersion();
        return stored != null && stored.getVersionCode() < AppContext.getCurrentVersion().getVersionCode();
    }

    /**
     * True while the app's main process runs with foreground importance.
     */
    public static boolean isForeground() {
        Context context = AppContext.getContext();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
