package com.calvara.app.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.api.HttpManager;
import com.calvara.app.base.session.GVSessionMgr;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.util.TimeUtils;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.config.ConfigManager;
import com.calvara.app.core.utils.DebugFlags;
import com.calvara.app.network.NetworkManager;
import com.calvara.app.network.UserInfoReporter;

import java.io.FileInputStream;
import java.util.List;

/**
 * Base Application of the framework. It holds the process-wide context, keeps the version of the
 * previous launch and of the first install, and, in the main process, starts the framework
 * services (config, HTTP client, analytics, user info report) and counts sessions.
 */
public abstract class AppContext extends Application {

    private static final String STORE_NAME = "app_context";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_FIRST_VERSION_CODE = "first_version_code";

    private static AppContext instance;
    private static Context context;
    private static Boolean mainProcess;

    private static StoredVersion storedVersion;
    private static StoredVersion currentVersion;
    private static AppInfo appInfo;

    /**
     * Whether this build logs and reads the debug config asset.
     */
    protected abstract boolean isDebugBuild();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setContext(this);
        DebugFlags.setDebug(isDebugBuild());
        loadVersions();

        if (isMainProcess()) {
            // Config first: the domains below and every ConfigApi reader depend on it.
            ConfigManager.getInstance().init(this, false);
            String domain = ConfigApi.getString("", "YiBanDomain");
            HttpManager.getInstance().init(this, domain, getPackageName());
            Analytics.init(this);
            // Retrofit rejects an empty base URL, so the user-info service needs a configured domain.
            if (!TextUtils.isEmpty(domain)) {
                NetworkManager.getInstance().init(domain);
                UserInfoReporter.fetchAdvertisingId();
            }

            // Each move to the foreground is a new session: the clock and the remote config are
            // refreshed. Set before any SessionObserver registers with GVSessionMgr.
            GVSessionMgr.getInstance().setStartListener(new GVSessionMgr.SessionStartListener() {
                @Override
                public void onSessionStart() {
                    TimeUtils.sync();
                    ConfigManager.getInstance().start();
                }
            });
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Application getApplication() {
        return instance;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * True when the process name equals the package name, i.e. not a ":service" style process.
     */
    public static boolean isMainProcess() {
        if (mainProcess == null) {
            String processName = getProcessNameCompat();
            mainProcess = processName == null || TextUtils.equals(processName, context.getPackageName());
        }
        return mainProcess;
    }

    /**
     * The version recorded by the previous launch, or null on the first launch after install.
     */
    public static StoredVersion getStoredVersion() {
        return storedVersion;
    }

    public static StoredVersion getCurrentVersion() {
        return currentVersion;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Number of sessions (moves to the foreground) since install, the current one included.
     */
    public int getSessionCount() {
        return GVSessionMgr.getInstance().getSessionCount();
    }

    public int getVersionCode() {
        return currentVersion.getVersionCode();
    }

    private void loadVersions() {
        int versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
        currentVersion = new StoredVersion(versionCode);

        KeyValueStore store = KeyValueStore.of(STORE_NAME);
        if (store.contains(KEY_VERSION_CODE)) {
            storedVersion = new StoredVersion(store.getInt(KEY_VERSION_CODE, 0));
        }
        // Before any first version was kept, the best known one is the previous launch's.
        int firstVersionCode = store.getInt(KEY_FIRST_VERSION_CODE,
                storedVersion != null ? storedVersion.getVersionCode() : versionCode);
        appInfo = new AppInfo(firstVersionCode);

        // Only the main process writes, so other processes never race it.
        if (isMainProcess()) {
            store.putInt(KEY_VERSION_CODE, versionCode);
            if (!store.contains(KEY_FIRST_VERSION_CODE)) {
                store.putInt(KEY_FIRST_VERSION_CODE, firstVersionCode);
            }
        }
    }

    private static String getProcessNameCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Install-level facts kept across launches.
     */
    public static class AppInfo {
        private final int firstVersionCode;

        AppInfo(int firstVersionCode) {
            this.firstVersionCode = firstVersionCode;
        }

        /**
         * Version code of the first launch after install.
         */
        public int getFirstVersionCode() {
            return firstVersionCode;
        }
    }
}
