/*
 * Decides whether a persisted "appled" state is on, using locally recorded ad-click events and a
 * server query, and opens one of two listener-supplied activities to match. Process lifecycle
 * start registers a config listener and a broadcast receiver, re-evaluates the stored state and
 * restarts a repeating poll on a Handler; stop unregisters the listener and receiver.
 * handleAppleData either counts a record list from AdClickStore against click limits or, given
 * null, only checks the stored end time. pollRemoteConfig asks the server, then either applies the
 * state or stores new limits and recounts. All state lives in GVPreferences keys, so it survives
 * restarts, and canRun gates the work on the app being in the foreground.
 */
package com.calvara.app.poseidon;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvara.app.framework.GVApplication;
import com.calvara.app.framework.network.ApiClient;
import com.calvara.app.framework.network.RequestBodies;
import com.calvara.app.framework.network.callback.ApiCallback;
import com.calvara.app.framework.network.model.ApiResponse;
import com.calvara.app.framework.network.model.AppleResult;
import com.calvara.app.poseidon.data.AdClickStore;
import com.calvara.app.poseidon.data.model.AdClickRecord;
import com.calvara.app.poseidon.request.AppleRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import sdk.core.base.config.RemoteConfig;
import sdk.core.base.config.RemoteConfigListener;
import sdk.core.base.util.GVPreferences;
import sdk.core.base.util.ServerClock;

public class PoseidonAppleManager {
    private static volatile PoseidonAppleManager instance = null;
    /**
     * Process-wide lifecycle, shared by the foreground check and the observer registration.
     */
    private Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
    private LocalBroadcastManager localBroadcastManager;
    private PoseidonListener listener;
    private LifecycleObserver lifecycleObserver;
    private RemoteConfigListener serverTimeListener;
    private BroadcastReceiver timeChangeReceiver;
    /**
     * Set while a server query is pending so the periodic poll never sends a second one; cleared
     * in both callbacks.
     */
    private boolean requestInFlight;
    /**
     * Created with no Looper argument, so it posts to the thread that first calls getInstance.
     */
    private Handler handler;
    private Runnable periodicTask;

    /**
     * All listeners, the receiver and the task are built before the observer is added at the end.
     * Adding an observer to an already started lifecycle dispatches ON_START at once, and that
     * handler reads serverTimeListener and timeChangeReceiver.
     */
    private PoseidonAppleManager() {
        this.localBroadcastManager = LocalBroadcastManager.getInstance(GVApplication.getContext());
        this.listener = null;
        this.lifecycleObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onSessionStart() {
                RemoteConfig.addListener(PoseidonAppleManager.this.serverTimeListener);
                PoseidonAppleManager.this.localBroadcastManager.registerReceiver(PoseidonAppleManager.this.timeChangeReceiver, new IntentFilter("action_on_server_time_changed"));
                PoseidonAppleManager.this.evaluateCachedApple();
                PoseidonAppleManager.this.restartPeriodicTask();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onSessionEnd() {
                RemoteConfig.removeListener(PoseidonAppleManager.this.serverTimeListener);
                PoseidonAppleManager.this.localBroadcastManager.unregisterReceiver(PoseidonAppleManager.this.timeChangeReceiver);
            }
        };
        this.serverTimeListener = new RemoteConfigListener() {
            @Override
            public void onConfigChanged() {
                PoseidonAppleManager.this.evaluateCachedApple();
            }
        };
        // A server-time-changed local broadcast triggers a full reload of click records rather
        // than only the cached check.
        this.timeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PoseidonAppleManager.this.fetchAppleData();
            }
        };
        this.requestInFlight = false;
        this.handler = new Handler();
        // Polls, then reschedules itself using the configured interval in seconds, read fresh each
        // time; the default of 1800 gives a delay of 1,800,000 ms.
        this.periodicTask = new Runnable() {
            public void run() {
                PoseidonAppleManager.this.pollRemoteConfig();
                PoseidonAppleManager.this.handler.postDelayed(this, (long)PoseidonAppleManager.this.getRefreshInterval() * 1000L);
            }
        };
        this.lifecycle.addObserver(this.lifecycleObserver);
    }

    /**
     * Double-checked locking on the volatile field, so the lock is taken only while no instance
     * exists.
     */
    public static PoseidonAppleManager getInstance() {
        if (null == instance) {
            synchronized(PoseidonAppleManager.class) {
                if (null == instance) {
                    instance = new PoseidonAppleManager();
                }
            }
        }

        return instance;
    }

    public void setListener(PoseidonListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the click with server time, then re-evaluates against the full stored record list, so
     * a new click can immediately cross a limit.
     */
    void reportAppleEvent(String event, String info) {
        AdClickStore.getInstance().addRecord(event, info, ServerClock.currentTimeMillis());
        this.fetchAppleData();
    }

    public void refresh() {
        this.evaluateCachedApple();
    }

    /**
     * False when the remote switch is off or the listener reports itself disabled; otherwise the
     * persisted flag decides.
     */
    public boolean isAppleActive() {
        return !this.isEnabled() ? false : (this.listener != null && this.listener.isDisabled() ? false : this.isApplied());
    }

    private boolean isEnabled() {
        // Remote switch, on by default when config has no value.
        return RemoteConfig.getBoolean(true, new String[]{"YingYong", "Poseidon", "isON"});
    }

    private boolean isApplied() {
        return GVPreferences.getInstance().getBoolean("appled", false);
    }

    /**
     * Returns true only when a running process with this package name has importance 100. A
     * missing context, a null process list or a NullPointerException all count as not in the
     * foreground.
     */
    private boolean isAppInForeground() {
        Context context = GVApplication.getContext();
        if (null == context) {
            return false;
        } else {
            try {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses();
                if (null == appProcesses) {
                    return false;
                } else {
                    Iterator<ActivityManager.RunningAppProcessInfo> processIterator = appProcesses.iterator();

                    while(processIterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo processInfo = processIterator.next();
                        if (processInfo.processName.equals(context.getPackageName()) && processInfo.importance == 100) {
                            return true;
                        }
                    }

                    return false;
                }
            } catch (NullPointerException e) {
                return false;
            }
        }
    }

    /**
     * STARTED or RESUMED only; CREATED and earlier count as background.
     */
    private boolean isLifecycleActive() {
        return this.lifecycle.getCurrentState() == Lifecycle.State.STARTED || this.lifecycle.getCurrentState() == Lifecycle.State.RESUMED;
    }

    private boolean canRun() {
        return this.isLifecycleActive() && this.isAppInForeground();
    }

    /**
     * Compares the top activity of the first task with the listener's apple activity class, using
     * getAppTasks on API 23 and later and getRunningTasks before that. Any exception, such as an
     * empty task list or a null listener, yields false.
     */
    private boolean isTopActivityTarget() {
        try {
            ActivityManager activityManager = (ActivityManager)GVApplication.getContext().getSystemService("activity");
            String topActivityName;
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityManager.AppTask task = (ActivityManager.AppTask)activityManager.getAppTasks().get(0);
                topActivityName = task.getTaskInfo().topActivity.getClassName();
                return topActivityName.equals(this.listener.getAppleActivityClass().getName());
            } else {
                ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo)activityManager.getRunningTasks(1).get(0);
                topActivityName = task.topActivity.getClassName();
                return topActivityName.equals(this.listener.getAppleActivityClass().getName());
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears every pending callback on the handler, then runs the task at once, so each session
     * start leaves exactly one polling chain.
     */
    private void restartPeriodicTask() {
        this.handler.removeCallbacksAndMessages((Object)null);
        this.periodicTask.run();
    }

    private int getRefreshInterval() {
        return RemoteConfig.getInt(1800, new String[]{"YingYong", "Poseidon", "interval"});
    }

    /**
     * Asynchronous; handleAppleData runs in the store's callback with all stored records.
     */
    private void fetchAppleData() {
        AdClickStore.getInstance().queryAll(new AdClickStore.QueryCallback() {
            @Override
            public void onResult(List<AdClickRecord> appleReports) {
                PoseidonAppleManager.this.handleAppleData(appleReports);
            }
        });
    }

    /**
     * Passing null skips click counting and only re-applies or revokes based on the stored end
     * time.
     */
    private void evaluateCachedApple() {
        this.handleAppleData((List)null);
    }

    /**
     * Brings the apple activity to the front whenever it is not already on top, even if the state
     * is already on. The state change, event report and listener callback happen only on the
     * off-to-on transition. An end time still in the future is kept; otherwise it becomes now plus
     * size seconds, for example size 86400 at server time T gives T + 86,400,000.
     */
    private void applyApple() {
        if (this.canRun()) {
            if (!this.isTopActivityTarget()) {
                this.launchAppleActivity();
            }

            if (!this.isApplied()) {
                this.saveAppled(true);
                if (this.getAppleEndTime() <= ServerClock.currentTimeMillis()) {
                    this.saveAppleEndTime((long)this.getAppleSize() * 1000L + ServerClock.currentTimeMillis());
                }

                PoseidonEventReporter.getInstance().onAppleApplied(this.getAppleCode(), this.getAppleSize());
                if (null != this.listener) {
                    this.listener.onAppleStateChanged(true);
                }
            }

        }
    }

    /**
     * Switches to the second activity only while the apple activity is on top. Turns the flag off
     * on the on-to-off transition but leaves the stored end time untouched.
     */
    private void revokeApple() {
        if (this.canRun()) {
            if (this.isTopActivityTarget()) {
                this.launchSecondActivity();
            }

            if (this.isApplied()) {
                this.saveAppled(false);
                PoseidonEventReporter.getInstance().onAppleRevoked(this.getAppleCode(), this.getAppleSize());
                if (null != this.listener) {
                    this.listener.onAppleStateChanged(false);
                }
            }

        }
    }

    /**
     * Queries the server only when running, enabled, not disabled by the listener, not already
     * applied and with no request pending.
     */
    private void pollRemoteConfig() {
        if (this.canRun()) {
            if (this.isEnabled()) {
                if (this.listener == null || !this.listener.isDisabled()) {
                    if (!this.isApplied()) {
                        if (!this.requestInFlight) {
                            this.requestInFlight = true;
                            ApiClient.getInstance().getService().queryApple(RequestBodies.create(AppleRequest.build().toString())).enqueue(new ApiCallback<ApiResponse<AppleResult>>() {
                                @Override
                                public void onFailure() {
                                    PoseidonAppleManager.this.requestInFlight = false;
                                }

                                @Override
                                public void onSuccess(Response<ApiResponse<AppleResult>> response, ApiResponse<AppleResult> responseBody) {
                                    // Cleared first, then every condition is rechecked because the
                                    // app state may have changed while the request was pending.
                                    PoseidonAppleManager.this.requestInFlight = false;
                                    if (!PoseidonAppleManager.this.canRun()) {
                                    } else if (!PoseidonAppleManager.this.isEnabled()) {
                                    } else if (PoseidonAppleManager.this.listener != null && PoseidonAppleManager.this.listener.isDisabled()) {
                                    } else {
                                        AppleResult respData = responseBody.data;
                                        if (null != respData) {
                                            // An odd status applies using the server's code and
                                            // size, so status 3 applies while status 2 does not.
                                            // For an even status, limits equal to the stored ones
                                            // change nothing; different limits are stored and the
                                            // records are recounted under them.
                                            if (respData.status % 2 == 1) {
                                                PoseidonAppleManager.this.saveAppleCode(respData.code);
                                                PoseidonAppleManager.this.saveAppleSize(respData.size);
                                                PoseidonAppleManager.this.applyApple();
                                            } else if (respData.countLimit == PoseidonAppleManager.this.getClickCountLimit() && respData.abCountLimit == PoseidonAppleManager.this.getAbCountLimit()) {
                                            } else {
                                                PoseidonAppleManager.this.saveClickCountLimit(respData.countLimit);
                                                PoseidonAppleManager.this.saveAbCountLimit(respData.abCountLimit);
                                                PoseidonAppleManager.this.fetchAppleData();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * A disabled remote switch clears the end time and revokes. A disabled listener revokes.
     * Otherwise the records, if given, are checked against the limits, and if no limit fires the
     * stored end time decides between apply and revoke.
     */
    private void handleAppleData(List<AdClickRecord> appleReports) {
        if (this.canRun()) {
            if (!this.isEnabled()) {
                this.saveAppleEndTime(0L);
                this.revokeApple();
            } else if (this.listener == null || !this.listener.isDisabled()) {
                if (appleReports != null) {
                    int limit_click = this.getClickCountLimit();
                    // The total-click limit is active only above 10. For example, with a limit of
                    // 12, twelve stored records apply with code 1000 and the configured duration.
                    if (limit_click > 10 && appleReports.size() >= limit_click) {
                        this.saveAppleCode(1000);
                        this.saveAppleSize(this.getAppleDuration());
                        this.applyApple();
                        return;
                    }

                    // Per-app and per-package counting needs the listener for its ignored-package
                    // list, so with no listener only the total limit is checked.
                    if (null != this.listener) {
                        Map<String, Integer> mapApp = new HashMap();
                        Map<String, Integer> mapPkg = new HashMap();
                        Iterator<AdClickRecord> reportIterator = appleReports.iterator();

                        while(reportIterator.hasNext()) {
                            AdClickRecord report = reportIterator.next();
                            // Records without a package or with an ignored package are skipped
                            if (!TextUtils.isEmpty(report.packageName) && !this.listener.getIgnoredPackages().contains(report.packageName)) {
                                if (mapApp.get(report.appId) != null) {
                                    mapApp.put(report.appId, (Integer)mapApp.get(report.appId) + 1);
                                } else {
                                    mapApp.put(report.appId, 1);
                                }

                                if (mapPkg.get(report.packageName) != null) {
                                    mapPkg.put(report.packageName, (Integer)mapPkg.get(report.packageName) + 1);
                                } else {
                                    mapPkg.put(report.packageName, 1);
                                }

                                // Maxima are recomputed after every counted record, so a limit
                                // fires as soon as any running count reaches it, before the rest
                                // of the list is read.
                                int maxCountInSameApp = 0;
                                int maxCountInSamePkg = 0;

                                for (Integer currentCount : mapApp.values()) {
                                    if (currentCount > maxCountInSameApp) {
                                        maxCountInSameApp = currentCount;
                                    }
                                }

                                for (Integer currentCount : mapPkg.values()) {
                                    if (currentCount > maxCountInSamePkg) {
                                        maxCountInSamePkg = currentCount;
                                    }
                                }

                                int limit_ab = this.getAbCountLimit();
                                // Like the total limit, the same-source limit is active only above
                                // 10. The app count is checked before the package count, so code
                                // 1001 wins over 1002 when both reach it on the same record.
                                if (limit_ab > 10) {
                                    if (maxCountInSameApp >= limit_ab) {
                                        this.saveAppleCode(1001);
                                        this.saveAppleSize(this.getAppleDuration());
                                        this.applyApple();
                                        return;
                                    }

                                    if (maxCountInSamePkg >= limit_ab) {
                                        this.saveAppleCode(1002);
                                        this.saveAppleSize(this.getAppleDuration());
                                        this.applyApple();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // No limit fired: an end time still in the future keeps the state applied; an
                // expired or zero end time revokes it.
                if (this.getAppleEndTime() > ServerClock.currentTimeMillis()) {
                    this.applyApple();
                } else {
                    this.revokeApple();
                }

            } else {
                this.revokeApple();
            }
        }
    }

    /**
     * Does nothing without a listener. Launch failures are handed to the listener instead of
     * propagating.
     */
    private void launchAppleActivity() {
        if (null == this.listener) {
        } else {
            try {
                Context context = GVApplication.getContext();
                Intent intent = new Intent(context, this.listener.getAppleActivityClass());
                intent.addFlags(268468224);
                context.startActivity(intent);
            } catch (Exception e) {
                this.listener.onLaunchAppleActivityFailed(e);
            }

        }
    }

    /**
     * Counterpart used when revoking: opens the listener's second activity and hands any failure
     * to the listener.
     */
    private void launchSecondActivity() {
        if (null == this.listener) {
        } else {
            try {
                Context context = GVApplication.getContext();
                Intent intent = new Intent(context, this.listener.getSecondActivityClass());
                intent.addFlags(268468224);
                context.startActivity(intent);
            } catch (Exception e) {
                this.listener.onLaunchSecondActivityFailed(e);
            }

        }
    }

    private void saveAppled(boolean appled) {
        GVPreferences.getInstance().putBoolean("appled", appled);
    }

    /**
     * Ignored while applied, so the code and size of an active state cannot be overwritten
     * mid-period; the size setter below follows the same rule.
     */
    private void saveAppleCode(int code) {
        if (!this.isApplied()) {
            GVPreferences.getInstance().putInt("apple_code", code);
        }
    }

    private void saveAppleSize(int size) {
        if (!this.isApplied()) {
            GVPreferences.getInstance().putInt("apple_size", size);
        }
    }

    private int getAppleDuration() {
        return RemoteConfig.getInt(86400, new String[]{"YingYong", "Poseidon", "duration"});
    }

    /**
     * A limit stored from a server response takes precedence. Otherwise the remote config value is
     * used, defaulting to 0, which leaves the total-click check off because it requires more than
     * 10.
     */
    private int getClickCountLimit() {
        return GVPreferences.getInstance().getInt("ad_click_count_limit", RemoteConfig.getInt(0, new String[]{"YingYong", "Poseidon", "count"}));
    }

    private void saveClickCountLimit(int limit) {
        GVPreferences.getInstance().putInt("ad_click_count_limit", limit);
    }

    private int getAppleCode() {
        return GVPreferences.getInstance().getInt("apple_code", 1000);
    }

    /**
     * Seconds of the applied period, falling back to the configured duration, 86400 by default,
     * when none was stored.
     */
    private int getAppleSize() {
        return GVPreferences.getInstance().getInt("apple_size", this.getAppleDuration());
    }

    private long getAppleEndTime() {
        return GVPreferences.getInstance().getLong("apple_end_time", 0L);
    }

    private void saveAppleEndTime(long value) {
        GVPreferences.getInstance().putLong("apple_end_time", value);
    }

    private int getAbCountLimit() {
        // Same precedence as the click limit: a stored server value first, then remote config,
        // defaulting to 0, which keeps the same-source checks off.
        return GVPreferences.getInstance().getInt("ad_click_ab_count_limit", RemoteConfig.getInt(0, new String[]{"YingYong", "Poseidon", "ab_count"}));
    }

    private void saveAbCountLimit(int limit) {
        GVPreferences.getInstance().putInt("ad_click_ab_count_limit", limit);
    }
}
