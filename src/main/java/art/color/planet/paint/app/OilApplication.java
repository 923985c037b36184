/*
 * Sets up process-wide services when the app starts. onCreate starts Firebase, sets the shared
 * context and, in the main process only, runs database migration, behaviour logging, a config
 * listener, ads, billing and a session observer. That observer refreshes content, ads, purchases
 * and sync each time the app comes to the foreground, and flushes logs and frees image memory when
 * it goes to the background. The static executors and the repository getters give the rest of the
 * app shared threads and database-backed repositories. Memory callbacks trim Glide's caches, and
 * onTerminate stops, in the main process, what onCreate started.
 */
package art.color.planet.paint.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.ad.InterstitialAdsManager;
import art.color.planet.paint.ad.RewardedAdManager;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.purchase2.PurchaseStore;
import art.color.planet.paint.notification.NotificationHelper;
import art.color.planet.paint.recommend.RecommendFeed;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.storage.PaintDownloader;
import art.color.planet.paint.storage.PaintHeadList;
import art.color.planet.paint.storage.UserItemSync;
import art.color.planet.paint.storage.UserProfileSync;
import art.color.planet.paint.utils.DatabaseMigrator;
import art.color.planet.paint.utils.ToastHelper;

import com.calvara.app.base.session.SessionObserver;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.config.ConfigListener;
import com.calvara.app.core.AppContext;
import com.calvara.app.network.UserInfoReporter;
import com.calvara.app.tracking.AnalyticsTracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import timber.log.Timber;

public class OilApplication extends AppContext {

    /**
     * Created when the class loads. Both getters return this one instance.
     */
    private static final AppExecutors executors = new AppExecutors();

    public static AppExecutors getExecutors() {
        return executors;
    }

    public static AppExecutors getAppExecutors() {
        return executors;
    }

    /**
     * Each repository getter asks getInstance for the repository over the same database.
     */
    private AppDatabase getDatabase() {
        return AppDatabase.getInstance(this);
    }

    public PaintRepository getPaintRepository() {
        return PaintRepository.getInstance(getDatabase());
    }

    public TopicRepository getSecondaryRepository() {
        return TopicRepository.getInstance(getDatabase());
    }

    public TopicRepository getTopicRepository() {
        return getSecondaryRepository();
    }

    private SessionObserver sessionTracker;

    @Override
    protected boolean isDebugBuild() {
        // Always reports a non-debug build to the base class.
        return false;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lart/color/planet/paint/app/OilApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // Firebase is initialised before Crashlytics receives the device id as user id.
        FirebaseApp.initializeApp(this);
        FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics.getInstance().setUserId(DeviceInfo.getDeviceId());

        // The context is set only if the base class has not already set it.
        if (getContext() == null) {
            setContext(this);
        }
        hideApiWarnings();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Everything below runs only in the main process. Other processes get Firebase, the
        // context and the reflection step above.
        if (AppContext.isMainProcess()) {
            // The notification channel is created here only below API 33.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                NotificationHelper.createChannel();
            }

            DatabaseMigrator.upgradeIfNeeded();
            ServerBehaviorLogger.init(this);

            // Leftover files from an interrupted overwrite are cleaned up. The finish listener
            // does nothing.
            if (PaintDownloader.isOverwriting()) {
                PaintDownloader.cleanUp(new PaintDownloader.FinishListener() {
                    @Override
                    public void onFinish() {

                    }
                });
            }

            // The config listener is added only while the stored "fetch_config_result" flag is
            // false. This code does not set that flag.
            if (!KeyValueStore.getInstance().getBoolean("fetch_config_result", false)) {
                ConfigApi.addListener(new ConfigListener() {
                    @Override
                    public void onFetchSuccess() {
                        Timber.d("Fetch Config Success.");
                        UserItemSync.onConfigFetched();
                    }
                });
            }

            // The observer is built with both callbacks and only begins reporting after start().
            sessionTracker = new SessionObserver(new SessionObserver.SessionCallback() {

                @Override
                public void onMoveToForeground(int activityCount) {
                    Timber.v("move to foreground");
                    PaintHeadList.refreshHeadList();

                    RewardedAdManager.preloadAd();
                    InterstitialAdsManager.getInstance().loadAds();
                    ServerBehaviorLogger.flush();

                    BillingManager.getInstance().querySkuDetails();
                    PurchaseStore.getInstance().syncPurchases();

                    getTopicRepository().refreshTopicData();

                    UserProfileSync.syncProfile();
                    RecommendFeed.refreshRecommend(OilApplication.this);

                    UserItemSync.waitForConfigThenSync();
                }

                @Override
                public void onMoveToBackground(int activityCount) {
                    Timber.v("move to background");

                    ServerBehaviorLogger.flush();

                    UserItemSync.fetchItemsIfEmpty();

                    // Glide's memory cache is dropped each time the app goes to the background.
                    GlideHelper.withContext(OilApplication.this).clearMemory();

                }
            });
            sessionTracker.start();

            // The navigator is set before AdsManager.start, so ads started here find it in place.
            AnalyticsTracker.getInstance().setNavigator(new RemoveAdsNavigator());
            AdsManager.start(this);

            // PurchaseStore is passed to the billing connection.
            BillingManager.getInstance().connect(this, PurchaseStore.getInstance());
            FirebaseAnalytics.getInstance(this).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // A failed instance-id lookup is ignored, and nothing is retried.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String id = task.getResult();
                    UserInfoReporter.updateFirebaseInstanceId(id);
                }
            });
        }
    }


    /**
     * Runs two separate reflective steps, each with its own catch, so a failure in the first does
     * not skip the second. The second marks ActivityThread's hidden-API warning as already shown.
     * Exceptions are only printed.
     */
    private void hideApiWarnings() {
        try {
            Class.forName("android.content.pm.PackageParser$Package")
                    .getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs every activity lifecycle step with the activity's simple class name. onActivityCreated
     * also shows that name in a toast.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            ToastHelper.showMessage(activity.getClass().getSimpleName());
            Timber.v(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            Timber.v(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Timber.v(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            Timber.v(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            Timber.v(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
            Timber.v(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            Timber.v(activity.getClass().getSimpleName());
        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Exceptions are swallowed so a Glide failure cannot crash low-memory handling.
        try {
            GlideHelper.withContext(this).clearMemory();
        } catch (Exception e) {
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Mirrors the main-process-only setup in onCreate. The null check covers sessionTracker,
        // which is created only there.
        if (AppContext.isMainProcess()) {
            AdsManager.stop(this);
            if (sessionTracker != null) {
                sessionTracker.stop();
            }
            BillingManager.getInstance().endConnection();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // The system's trim level is passed straight to Glide so it frees as much as that
            // level asks.
            GlideHelper.withContext(this).trimMemory(level);
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }
}
