/*
 * Keeps process-wide ad state in static fields. start registers activity lifecycle callbacks that
 * track live activities by weak reference, notify AdLifecycleListeners on each create and destroy,
 * and initialize the AppLovin SDK on the first activity created after start. init picks start or
 * stop from isAdsEnabled(), and stop undoes the registration along with the interstitial and
 * reward listeners. Ad unit ids come from remote config per placement key through loadAdUnits,
 * which the banner, interstitial and reward getters wrap. When SDK initialization completes, the
 * callback stores the country code, registers the interstitial and reward managers if an allowed
 * activity is alive, and forwards the stored consent string.
 */
package art.color.planet.paint.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PaintActivity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;
import com.calvara.app.tools.ConfigUtils;
import com.calvara.app.network.UserInfoReporter;
import com.calvara.app.tracking.AnalyticsTracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.core.Logger2;

public class AdsManager {

    public interface AdLifecycleListener {

        void onCreate();

        void onDestroy();

    }

    /**
     * getTopActivity(true) accepts only these classes; the check is exact class equality, so
     * subclasses do not match.
     */
    private static final List<Class> allowedActivities = Arrays.asList(MainActivity.class, PaintActivity.class);
    /**
     * Ordered oldest to newest by creation. pruneActivities drops entries whose activity is gone,
     * destroyed or finishing.
     */
    private static final List<WeakReference<Activity>> activityRefs = new ArrayList<>();

    private static final List<AdLifecycleListener> listeners = new ArrayList<>();

    /**
     * initialized keeps start and stop from registering or unregistering twice. start resets
     * firstActivityHandled, so each start runs initSdk again on the next created activity.
     */
    private static boolean initialized = false;
    private static boolean firstActivityHandled = false;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        // The activity is added before the SDK init runs, so getTopActivity(true) inside the init
        // callback can already find it.
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Logger2.log(activity.getClass().getName());
            activityRefs.add(new WeakReference<>(activity));
            notifyCreate();

            if (!firstActivityHandled) {
                initSdk(activity);
                firstActivityHandled = true;
            }
        }

        // Matches entries by identity with the referent. If nothing matches, tmpRef stays null and
        // remove(null) leaves the list unchanged, since it holds no null elements.
        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger2.log(activity.getClass().getName());
            WeakReference<Activity> tmpRef = null;
            for (WeakReference<Activity> weakRef : activityRefs) {
                if (weakRef.get() == activity) {
                    tmpRef = weakRef;
                    break;
                }
            }

            activityRefs.remove(tmpRef);
            notifyDestroy();
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

    };

    static void notifyCreate() {
        notifyListenersCreate();
    }

    /**
     * 初始化sdk
     */
    static void initSdk(Context context) {
        initAppLovinSdk(context);
    }

    static void notifyDestroy() {
        notifyListenersDestroy();
    }

    /**
     * Calling this again after ads become disabled unregisters everything through stop. The app
     * context is cast to Application, so it must be the Application instance.
     */
    public static void init() {
        if (isAdsEnabled()) {
            start((Application) AppContext.getContext());
        } else {
            stop((Application) AppContext.getContext());
        }
    }

    /**
     * Stale entries are gathered first and removed after the loop, because removing inside the
     * for-each would throw ConcurrentModificationException.
     */
    private static void pruneActivities() {
        List<WeakReference<Activity>> weakRefs = new ArrayList<>();

        for (WeakReference<Activity> weakRef : activityRefs) {
            if (weakRef.get() == null || weakRef.get().isDestroyed() || weakRef.get().isFinishing()) {
                weakRefs.add(weakRef);
            }
        }

        activityRefs.removeAll(weakRefs);
    }

    /**
     * Does nothing unless start registered the callbacks. Afterwards start may register again.
     */
    public static void stop(Application application) {
        if (!initialized) {
            return;
        }
        RewardedAdManager.unregisterListener();
        InterstitialAdsManager.getInstance().unregister();
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        initialized = false;
    }

    /**
     * Reads the list at YingYong/AdInfo/<placementKey>/Adunit. A config error counts as an empty
     * list; that case is reported to Crashlytics with the whole config and yields a new empty
     * list, never null. Entries without an id are reported and skipped. A missing order defaults
     * to 0 and a missing retry to false. For a duplicate id, the later entry replaces the stored
     * unit only when its order exceeds that unit's priority. The result is built from a HashMap,
     * so its order follows hashing, not priority.
     */
    @NonNull
    private static List<AdUnit> loadAdUnits(@NonNull String placementKey) {
        List adUnitConfig = null;
        try {
            adUnitConfig = ConfigApi.getList("YingYong", "AdInfo", placementKey, "Adunit");
        } catch (Exception e) {
            // ignore
        }

        if (adUnitConfig == null || adUnitConfig.isEmpty()) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("AdInfo is empty! " + ConfigApi.getAll()));
            return new ArrayList<>();
        }

        Map<String, AdUnit> adUnitMap = new HashMap<>();
        for (HashMap adUnit : (List<HashMap>) adUnitConfig) {
            String id = null;
            try {
                id = ConfigUtils.getString(adUnit, "id");
            } catch (Exception e) {
                // ignore
            }

            if (TextUtils.isEmpty(id)) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("AdUnit has no id! " + adUnitConfig));
                continue;
            }

            float order = 0;
            try {
                order = ConfigUtils.getFloat(adUnit, "order");
            } catch (Exception e) {
                // use default!
            }

            boolean retry = false;
            try {
                retry = ConfigUtils.getBoolean(adUnit, "retry");
            } catch (Exception e) {
                // use default!
            }

            if (!adUnitMap.containsKey(id)) {
                adUnitMap.put(id, new AdUnit(id, order, retry));
            } else {
                // keep the unit with the higher order
                if (order > adUnitMap.get(id).priority) {
                    adUnitMap.put(id, new AdUnit(id, order, retry));
                }
            }
        }

        return new ArrayList<>(adUnitMap.values());
    }

    /**
     * Takes the first unit of the unordered list, or returns an empty string when config has none.
     * BannerAdView throws on that empty string.
     */
    @NonNull
    static String getBannerAdUnitId() {
        List<AdUnit> adUnits = loadAdUnits("hebi");
        return adUnits.isEmpty() ? "" : adUnits.get(0).adUnitId;
    }

    /**
     * Returns the oldest surviving activity (index 0), or null when none is tracked.
     */
    static Activity getCurrentActivity() {
        pruneActivities();
        if (activityRefs.isEmpty()) {
            return null;
        }
        return activityRefs.get(0).get();
    }

    @NonNull
    static List<AdUnit> getInterstitialAdUnits() {
        return loadAdUnits("tatsu");
    }

    /**
     * With false, returns the newest tracked activity. With true, scans from the newest back and
     * returns the first MainActivity or PaintActivity, or null if none is found. For example, with
     * MainActivity, then PaintActivity, then some other activity: false gives the third, true
     * gives the PaintActivity.
     */
    public static Activity getTopActivity(boolean checkHandpaint) {
        pruneActivities();
        if (activityRefs.isEmpty()) {
            return null;
        }

        if (!checkHandpaint) {
            return activityRefs.get(activityRefs.size() - 1).get();
        }
        // newest activity of an allowed type
        Activity activityRet = null;
        for (int i = activityRefs.size() - 1; i >= 0; --i) {
            if (isMainActivity(activityRefs.get(i).get())) {
                activityRet = activityRefs.get(i).get();
                break;
            }
        }
        return activityRet;
    }

    @NonNull
    static List<AdUnit> getRewardAdUnits() {
        return loadAdUnits("tora");
    }

    /**
     * Returns false without registering when ads are off, and true when the callbacks are or
     * already were registered.
     */
    public static boolean start(Application application) {
        if (!isAdsEnabled()) {
            return false;
        }

        if (initialized) {
            return true;
        }
        firstActivityHandled = false;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        initialized = true;
        return true;
    }

    private static void initAppLovinSdk(Context context) {
        // The served AppLovin SDK (11.5.3) has no terms and privacy policy flow, so none is set up.
        AppLovinSdkSettings settings = new AppLovinSdkSettings(context);

        AppLovinSdk sdk = AppLovinSdk.getInstance(settings, context);
        // Sets MAX as the mediation provider before initializeSdk; the lambda runs only after
        // initialization completes.
        sdk.setMediationProvider("max");
        sdk.initializeSdk(configuration -> {
            // AppLovin 11.5.3 reports the GDPR region as the consent dialog state.
            Logger2.log("[AdsManager] Max UserGeography: %s", configuration.getConsentDialogState());

            // Facebook's data processing options followed the additional consent of vendor 89.
            // Neither AppLovin 11.5.3 (no additional consent lookup, no consent flow to set it) nor
            // audience-network 5.8.0 (no data processing options) has these calls, so none is made.

            AppLovinSdk sdk1 = AppLovinSdk.getInstance(AppContext.getContext());
            // An empty or null code leaves the country stored in DeviceInfo unchanged.
            String countryCode = sdk1.getConfiguration().getCountryCode();
            Logger2.log("[AdsManager] Max GetCountryCode: %s", countryCode);
            if (!TextUtils.isEmpty(countryCode)) {
                DeviceInfo.setCountryCode(countryCode);
            }

            // The interstitial and reward listeners are registered only when an allowed activity
            // is alive at this moment; otherwise this callback registers neither.
            if (getTopActivity(true) != null) {
                InterstitialAdsManager.getInstance().register();
                RewardedAdManager.registerListener();
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
            if (sharedPreferences != null) {
                // Reads the IAB TCF purpose-consent key from default shared preferences; when the
                // key is absent, an empty string is forwarded.
                String purposeConsents = sharedPreferences.getString("IABTCF_PurposeConsents", "");

                Logger2.log("[AdsManager] Max PurposeConsents: %s", purposeConsents);
                UserInfoReporter.setPurposeConsents(purposeConsents);

            }
        });
    }

    /**
     * Both conditions are read on every call, so a purchase or tracker change takes effect on the
     * next check; nothing is cached.
     */
    public static boolean isAdsEnabled() {
        return !RemoveAdsPurchase.isRemoveAdsPurchased() && !AnalyticsTracker.getInstance().isAdsDisabled();
    }

    private static boolean isMainActivity(Activity activity) {
        return activity != null && allowedActivities.contains(activity.getClass());
    }

    /**
     * Null entries in the list are skipped; the same holds in notifyListenersDestroy.
     */
    private static void notifyListenersCreate() {
        for (AdLifecycleListener listener : listeners) {
            if (listener != null)
                listener.onCreate();
        }
    }

    private static void notifyListenersDestroy() {
        for (AdLifecycleListener listener : listeners) {
            if (listener != null)
                listener.onDestroy();
        }
    }

    /**
     * Duplicates are kept, so adding a listener twice delivers each event twice; removeListener
     * drops one occurrence per call.
     */
    static void addListener(AdLifecycleListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    static void removeListener(AdLifecycleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

}
