/*
 * Decides per device whether the click limiter is on, and keeps that decision in KeyValueStore as
 * the "appled" flag with a code, a size in seconds and an end time. Two inputs drive it. One is
 * clicks recorded through ClickStore and counted over the last hour against a total limit and a
 * per-placement or per-vendor limit. The other is a periodic server request whose reply can turn
 * the limiter on or replace those limits. Turning the limiter on or off reports an event through
 * AnalyticsTracker and notifies the AdConfig. Limiter state only changes while the app is in the
 * foreground, and init must precede other calls.
 */
package com.calvara.app.tracking;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvara.app.api.HttpManager;
import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.base.util.KeyValueStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

class ClickLimitController {
    // single instance
    private static volatile ClickLimitController instance = null;

    /**
     * Uses the same double-checked locking as AnalyticsTracker, with the volatile field above.
     */
    static ClickLimitController getInstance() {
        if (instance == null) {
            synchronized (ClickLimitController.class) {
                if (instance == null) {
                    instance = new ClickLimitController();
                }
            }
        }
        return instance;
    }

    // poseidon config
    private AdConfig config = null;
    // api client
    private ApiClient apiClient;

    // work flags
    private boolean requesting = false;

    // work variables
    private final Handler handler = new Handler();
    /**
     * Checks the server status, then reschedules itself on handler after getPollInterval()
     * seconds, so 300 becomes 300,000 ms. handler is created without a Looper argument, so it
     * posts to the thread that first built this singleton, and that thread must have a Looper.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            checkAppleStatus();
            handler.postDelayed(this, config.getPollInterval() * 1000L);
        }
    };

    // constructor
    private ClickLimitController() {
    }

    /**
     * Looks for a running process named after the package with IMPORTANCE_FOREGROUND. A null
     * process list or a NullPointerException during the scan counts as background.
     */
    private boolean isAppInForeground() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        try {
            final List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    /**
     * Each call replaces the config and builds a separate ApiClient for this controller's
     * fetchConfig requests.
     */
    void init(@NonNull final AdConfig config) {
        this.config = config;
        apiClient = new ApiClient(config.getBaseUrl());
    }

    /**
     * The stored end time is applied before polling restarts. The first poll runs synchronously on
     * the caller's thread.
     */
    void start() {
        checkWithoutClicks();
        restartPolling();
    }

    void stop() {
        // nothing now
    }

    /**
     * The insert and the follow-up query are posted to the same ClickStore worker thread, so the
     * query already sees this click. checkClickRecords then runs on that worker thread, not on the
     * caller's.
     */
    void recordClick(String placementName, String vendor, long time) {
        if (vendor == null) {
            return;
        }

        if (config != null && config.getExcludedVendors().contains(vendor)) {
            return;
        }

        ClickStore.getInstance().recordClickAsync(placementName, vendor, time);

        loadClicks();
    }

    /**
     * Reads the stored flag, not the end time, so the answer only changes when activateApple or
     * resetAppled has run.
     */
    boolean canShowApple() {
        if (!config.isClickLimitEnabled()) {
            return false;
        }

        if (config != null && config.isVersionChanged()) {
            return false;
        }

        return isAppled();
    }

    /**
     * Clearing every pending callback first leaves only one poll chain, so calling start twice
     * does not double the polling rate.
     */
    private void restartPolling() {
        // if current in polling, restart
        handler.removeCallbacksAndMessages(null);

        // run once right away, then on each interval
        pollRunnable.run();
    }

    /**
     * Asks for clicks newer than one hour before the config's current time. ClickStore does the
     * subtraction.
     */
    void loadClicks() {
        ClickStore.getInstance().queryClicks(config.getCurrentTime(), new ClickStore.ClickCallback() {
            @Override
            public void onClicksLoaded(List<ClickRecord> clickRecords) {
                checkClickRecords(clickRecords);
            }
        });
    }

    /**
     * A null list skips the count rules and leaves only the end-time decision at the bottom of
     * checkClickRecords.
     */
    void checkWithoutClicks() {
        checkClickRecords(null);
    }

    private boolean isAppled() {
        return KeyValueStore.getInstance().getBoolean("appled", false);
    }

    private boolean isAppActive() {
        // ensure if the app is running in foreground
        return isAppInForeground();
    }

    /**
     * Acts only in the foreground and only while the limiter is on. The end time is left as
     * stored, so callers that want it gone clear it themselves, as the disabled branch of
     * checkClickRecords does.
     */
    private void resetAppled() {
        if (isAppActive() && isAppled()) {
            saveAppled(false);

            // report
            AnalyticsTracker.getInstance().sendLeppaEvent(getAppleCode(), getAppleSize());

            if (config != null) {
                config.onAppleStateChanged(false);
            }
        }
    }

    /**
     * The same foreground, enabled and version gates are checked again in onSuccess, because
     * conditions can change while the request is pending.
     */
    private void checkAppleStatus() {
        if (!isAppActive()) {
            return;
        }

        if (!config.isClickLimitEnabled()) {
            return;
        }

        if (config != null && config.isVersionChanged()) {
            return;
        }

        if (isAppled()) {
            return;
        }

        // This flag stops a second request while one is in flight. Both onRequestFinished and
        // onSuccess clear it.
        if (requesting) {
            return;
        }

        // request flow start
        requesting = true;

        // do request
        String muid = DeviceInfo.getMuid();

        apiClient.getService()
                .fetchConfig(JsonRequestBody.of(ApiClient.buildMuidJson(muid).toString()))
                .enqueue(new HttpManager.ApiCallback<ApiResponse<ConfigData>>() {
                    @Override
                    public void onRequestFinished() {
                        // request flow end
                        requesting = false;
                    }

                    @Override
                    public void onSuccess(Response<ApiResponse<ConfigData>> response, ApiResponse<ConfigData> body) {
                        // request flow end
                        requesting = false;

                        // app inactive, no need to handler apple
                        if (!isAppActive()) {
                            return;
                        }

                        // config indicate no click report, no apple show
                        if (!config.isClickLimitEnabled()) {
                            return;
                        }

                        // app versions change, no need to handler apple
                        if (config != null && config.isVersionChanged()) {
                            return;
                        }

                        ConfigData configData = body.data;
                        if (configData != null) {
                            // Java's % keeps the sign. Status 3 gives 1 and turns the limiter on,
                            // while 2, 0 or -1 (which gives -1) take the limit-update branch.
                            if (configData.status % 2 == 1) {
                                if (!isAppled()) {
                                    // 在苹果激活时，不替换原有的apple code
                                    saveAppleCode(configData.appleCode);
                                }

                                if (!isAppled()) {
                                    // 在苹果激活时，不替换原有的apple size
                                    saveAppleSize(configData.appleSize);
                                }

                                activateApple();
                            } else {
                                // Only a change in either server limit saves both limits and
                                // re-runs the click check, so the new limits apply at once. Equal
                                // values cause no query.
                                if (configData.clickCountLimit != getClickCountLimit() || configData.abClickCountLimit != getAbClickLimit()) {
                                    saveClickCountLimit(configData.clickCountLimit);
                                    saveAbClickLimit(configData.abClickCountLimit);
                                    loadClicks();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing if the limiter is already on. An end time still in the future is kept.
     * Otherwise it becomes now plus size seconds, so a size of 1800 gives now + 1,800,000 ms.
     */
    private void activateApple() {
        if (!isAppActive()) {
            return;
        }

        final long now = config.getCurrentTime();

        if (!isAppled()) {
            // activate apple
            saveAppled(true);

            // if apple end time not set or expired, set a new one
            if (getAppleEndTime() <= now) {
                saveAppleEndTime(now + getAppleSize() * 1000L);
            }

            //report
            AnalyticsTracker.getInstance().sendAppleEvent(getAppleCode(), getAppleSize());

            if (config != null) {
                config.onAppleStateChanged(true);
            }
        }
    }

    /**
     * Rules run in order: limiting disabled, version changed, total clicks, then per-placement and
     * per-vendor clicks. Each rule that fires returns at once, and if none fires the stored end
     * time decides.
     */
    private void checkClickRecords(List<ClickRecord> clickRecords) {
        if (!isAppActive()) {
            return;
        }

        if (!config.isClickLimitEnabled()) {
            // no check condition

            // reset apple_end_time to 0
            saveAppleEndTime(0);

            // cancel apple state
            resetAppled();

            return;
        }

        if (config != null && config.isVersionChanged()) {
            // app versions changed
            resetAppled();
            return;
        }

        if (clickRecords != null) {
            int countLimit = getClickCountLimit();
            // count limit, compare from api or config args
            // limits of 10 or less are ignored
            if (countLimit > 10) {
                // With a limit of 15, the fifteenth click within the hour turns the limiter on
                // with code 1000 and the config's duration as size.
                if (clickRecords.size() >= countLimit) {
                    // activate apple
                    saveAppleCode(1000);
                    saveAppleSize(config.getDuration());
                    activateApple();
                    return;
                }
            }

            if (config != null) {
                Map<String, Integer> placementCount = new HashMap<>();
                Map<String, Integer> vendorCount = new HashMap<>();

                // Records with an empty vendor are left out of both counts. The maxima are
                // recomputed after each record, so the loop returns as soon as one placement or
                // vendor reaches the limit. With a limit of 12, the twelfth click on one placement
                // returns code 1001 before vendors are checked.
                for (ClickRecord record : clickRecords) {
                    if (TextUtils.isEmpty(record.vendor)) {
                        continue;
                    }

                    Integer count1 = placementCount.get(record.placementName);
                    if (count1 != null) {
                        placementCount.put(record.placementName, count1 + 1);
                    } else {
                        placementCount.put(record.placementName, 1);
                    }

                    Integer count2 = vendorCount.get(record.vendor);
                    if (count2 != null) {
                        vendorCount.put(record.vendor, count2 + 1);
                    } else {
                        vendorCount.put(record.vendor, 1);
                    }


                    int max1 = 0;
                    for (int i :
                            placementCount.values()) {
                        if (i > max1) {
                            max1 = i;
                        }
                    }

                    int max2 = 0;
                    for (int i :
                            vendorCount.values()) {
                        if (i > max2) {
                            max2 = i;
                        }
                    }

                    int abClickLimit = getAbClickLimit();
                    // limits of 10 or less are ignored
                    if (abClickLimit > 10) {
                        if (max1 >= abClickLimit) {
                            // activate apple
                            saveAppleCode(1001);
                            saveAppleSize(config.getDuration());
                            activateApple();
                            return;
                        }

                        if (max2 >= abClickLimit) {
                            // activate apple
                            saveAppleCode(1002);
                            saveAppleSize(config.getDuration());
                            activateApple();
                            return;
                        }
                    }

                }
            }
        }

        // once no condition met, activate apple while apple_end_time is after now
        if (getAppleEndTime() > config.getCurrentTime()) {
            // make sure activated
            activateApple();
        } else {
            // disable apple if appled
            resetAppled();
        }
    }

    private int getAbClickLimit() {
        // Server limits saved by onSuccess override the config's defaults. Until a save happens,
        // the config value is returned.
        return KeyValueStore.getInstance().getInt("ad_click_ab_count_limit", config.getAbClickCountLimit());
    }

    private int getAppleCode() {
        return KeyValueStore.getInstance().getInt("apple_code", 1000);
    }

    private long getAppleEndTime() {
        return KeyValueStore.getInstance().getLong("apple_end_time", 0L);
    }

    private int getAppleSize() {
        return KeyValueStore.getInstance().getInt("apple_size", config.getDuration());
    }

    private int getClickCountLimit() {
        return KeyValueStore.getInstance().getInt("ad_click_count_limit", config.getCount());
    }

    private void saveAbClickLimit(int abClickLimit) {
        KeyValueStore.getInstance().putInt("ad_click_ab_count_limit", abClickLimit);
    }

    private void saveAppleCode(int appleCode) {
        // Code and size are not overwritten while the limiter is on, so resetAppled reports the
        // same values that activateApple reported.
        if (!isAppled()) {
            KeyValueStore.getInstance().putInt("apple_code", appleCode);
        }
    }

    private void saveAppleEndTime(long appleEndTime) {
        KeyValueStore.getInstance().putLong("apple_end_time", appleEndTime);
    }

    private void saveAppleSize(int appleSize) {
        if (!isAppled()) {
            KeyValueStore.getInstance().putInt("apple_size", appleSize);
        }
    }

    private void saveAppled(boolean appled) {
        KeyValueStore.getInstance().putBoolean("appled", appled);
    }

    private void saveClickCountLimit(int clickCountLimit) {
        KeyValueStore.getInstance().putInt("ad_click_count_limit", clickCountLimit);
    }

    Context getContext() {
        // Reads the config without a null check, so this needs init to have run.
        return config.getContext();
    }

    AdConfig getConfig() {
        return config;
    }
}
