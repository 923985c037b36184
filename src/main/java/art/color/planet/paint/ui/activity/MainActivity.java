/*
 * Hosts the main pager and its bottom navigation, and covers them at start with a splash overlay
 * that SplashViewModel drives. The splash closes when the view model reports it finished, or when
 * the user returns from one of the consent dialog's web pages. Closing it enables back handling,
 * the daily reward coin popup and coin animations (all gated by isSplashFinish), and it allows the
 * migrate progress float view. The activity also logs launch analytics, asks for notification
 * permission on API 33 and above, and listens for local "buy_remove_ads" broadcasts. It forwards
 * session start and end to its view model. Receivers and listeners registered in onCreate are
 * released in onDestroy.
 */
package art.color.planet.paint.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.notification.NotificationHelper;
import art.color.planet.paint.storage.SplashViewModel;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.adapter.MainPagerAdapter;
import art.color.planet.paint.ui.fragment.RewardCoinFragment;
import art.color.planet.paint.ui.view.CoinRewardView;
import art.color.planet.paint.ui.view.DailyRewardCoinView;
import art.color.planet.paint.ui.view.GDPRFragmentDialog;
import art.color.planet.paint.ui.view.MainNavigationView;
import art.color.planet.paint.ui.view.SplashView;
import art.color.planet.paint.ui.view.floating.FloatViewManager;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.MainActivityViewModel;
import art.color.planet.paint.utils.Constants;
import art.color.planet.paint.utils.DensityUtils;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.util.TimeUtils;
import com.calvara.app.base.session.SessionObserver;
import com.calvara.app.status.AppStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import timber.log.Timber;

public class MainActivity extends BaseActivity {

    public static final String INTENT_KEY_START_SOURCE = "start_source";
    /**
     * Read from the launch intent and from onNewIntent; a missing extra yields 0, which matches
     * neither source.
     */
    public static final int START_SOURCE_NOTIFICATION_PUSH = 1;
    public static final int START_SOURCE_PROGRESS_OVERWRITE = 2;

    /**
     * The action and extras that subscribeUi broadcasts and that navigationView is set up to
     * receive.
     */
    public static final String ACTION_NEW_CONTENT = "action_new_content";
    public static final String KEY_HAVE_NEW_CONTENT = "key_have_new_content";
    public static final String KEY_HAVE_NEW_CONTENT_INDEX = "key_have_new_content_index";

    /**
     * Holds the yyyyMMdd day on which the daily reward was last collected.
     */
    private static final String PREF_KEY_LAST_DAILY_REWARD_COIN_DATE = "PREF_KEY_LAST_DAILY_REWARD_COIN_DATE";
    /**
     * Set once the device_module event has been logged, so the event is sent only once while the
     * store keeps it.
     */
    private static final String PREF_KEY_HAS_LOG_DEVICE_MODULE= "PREF_KEY_HAS_LOG_DEVICE_MODULE";

    private MainNavigationView navigationView;
    private ViewPager viewPager;
    private ViewGroup rootView;

    /**
     * Started in onCreate and stopped in onDestroy. Each callback checks the view model for null
     * before calling it.
     */
    private final SessionObserver sessionObserver = new SessionObserver(new SessionObserver.SessionCallback() {
        @Override
        public void onSessionStart(int sessionId) {
            Timber.v("Session start observed in MainActivity");
            if (mMainActivityViewModel != null) {
                mMainActivityViewModel.onSessionStart();
            }
        }

        @Override
        public void onSessionEnd(int sessionId) {
            if (mMainActivityViewModel != null) {
                mMainActivityViewModel.onSessionEnd();
            }
        }
    });

    private SplashView splashView;
    private DailyRewardCoinView dailyRewardCoinView;
    /**
     * Stays false until the splash fade-out finishes and the splash view has been removed.
     */
    private boolean isSplashFinish = false;
    /**
     * True during the two-second window after a first back press.
     */
    private boolean isExit = false;
    private Handler handler = new Handler();
    private LocalBroadcastManager localBroadcastManager;

    private int startSource;
    private MainActivityViewModel mMainActivityViewModel;

    private boolean hasSavedInstanceState = false;
    /**
     * Read by the splash fade-out callback so it does not touch views once the activity is
     * destroyed.
     */
    private boolean destroyed = false;

    /**
     * Switched to true by closeSplash and returned by canShowMigrateProgressFloatV.
     */
    private boolean canShowMigrateProgressFlaotV = false;
    private MainPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duplicate instance only calls finish here; the rest of onCreate still runs for it.
        protectActivitySingleTop();
        setContentView(R.layout.activity_main);
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        startSource = intent.getIntExtra(INTENT_KEY_START_SOURCE, 0);
        if (startSource == START_SOURCE_NOTIFICATION_PUSH) {
            Analytics.logFlurryEvent("Notification_Click");
        }
        initView();
        subscribeUi();
        sessionObserver.start();
        showSplash();
        tryLogDeviceModule();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Unregistered in onDestroy through the same localBroadcastManager.
        localBroadcastManager.registerReceiver(buyRemoveAdsReceiver, new IntentFilter("buy_remove_ads"));

        if (AppStatus.isNewInstall()) {
            Analytics.logFlurryEvent("new_first_open");
        } else if (AppStatus.isUpgrade()) {
            Analytics.logFlurryEvent("upgrade_first_open");
        }

        if (Build.VERSION.SDK_INT >= 33) {
            requestNotificationPermission(this);
        }
    }

    // Finishes a duplicate instance started from the launcher while the task already exists
    private void protectActivitySingleTop(){
        // The root of the task is a normal launch and is kept.
        if (isTaskRoot()) {
            return;
        }
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        Timber.d("intentAction: %s", intentAction == null ? "null" : intentAction);
        Set<String> categories = intent.getCategories();
        Timber.d("categories: %s", categories != null ? categories.toString() : "null");
        final boolean isLauncherCategory = intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                || intent.hasCategory(Intent.CATEGORY_INFO);
        final boolean isMainAction = intentAction != null && intentAction.equals(Intent.ACTION_MAIN);
        // Both conditions must hold: for example, an ACTION_MAIN intent with CATEGORY_LAUNCHER
        // arriving at an instance that is not the task root is finished.
        boolean needFinish = isLauncherCategory && isMainAction;
        if (needFinish) {
            finish();
        }
    }

    @Override
    protected FrameLayout.LayoutParams buildFloatVLayoutParams() {
        FrameLayout.LayoutParams result = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        result.gravity = Gravity.BOTTOM | Gravity.END;
        // The end margin is 40 on tablets (logged as "pad" below),
        // otherwise 20, converted to pixels.
        int end = DensityUtils.toDevicePixels(this, UiUtils.isTablet(this) ? 40.0f : 20.0f);
        // Using the navigation bar height as the bottom margin keeps the view above the navigation
        // bar.
        int bottom = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        result.setMargins(result.leftMargin, result.topMargin, end, bottom);
        return result;
    }

    @Override
    public boolean canShowMigrateProgressFloatV() {
        return canShowMigrateProgressFlaotV;
    }

    private void showSplash() {
        isSplashFinish = false;
        splashView = new SplashView(this);
        rootView.addView(splashView);
        SplashViewModel splashViewModel = new SplashViewModel();
        splashViewModel.observeState().observe(this, new Observer<SplashViewModel.SplashState>() {
            @Override
            public void onChanged(SplashViewModel.SplashState splashState) {
                // Once the fade-out has removed the splash, later state updates are ignored.
                if (MainActivity.this.splashView == null) {
                    return;
                }
                MainActivity.this.splashView.setLoading(splashState.getShowLoading());
                MainActivity.this.splashView.setProgress(splashState.getProgress());
                if (splashState.getFinished()) {
                    closeSplash();
                }
            }
        });
        showGdprDialogIfNeeded();
    }

    /**
     * The consent dialog comes up over the splash until it has been answered once; the answer is
     * kept as the ad SDK's user consent. Its links open the web pages for request 900, whose return
     * closes the splash.
     */
    private void showGdprDialogIfNeeded() {
        // Either answer counts as set, so once the user has agreed or declined, the dialog is
        // never shown again.
        if (AppLovinPrivacySettings.isUserConsentSet(this)) {
            return;
        }
        final GDPRFragmentDialog gdprDialog = new GDPRFragmentDialog();
        gdprDialog.setCallback(new GDPRFragmentDialog.GdprCallback() {
            @Override
            public void onFirstLinkClick() {
                // All three links use the same request code, and onActivityResult closes the
                // splash on that code whatever the result.
                OilWebActivity.startForResultToShowPartner(MainActivity.this, Constants.REQUEST_CODE_PRIVACY_POLICY);
            }

            @Override
            public void onSecondLinkClick() {
                OilWebActivity.startForResultToShowPrivacyPolicy(MainActivity.this, Constants.REQUEST_CODE_PRIVACY_POLICY);
            }

            @Override
            public void onThirdLinkClick() {
                OilWebActivity.startForResultToShowTermsOfUse(MainActivity.this, Constants.REQUEST_CODE_PRIVACY_POLICY);
            }

            @Override
            public void onAgreeClick() {
                // Agreeing only records consent, while the decline callback also dismisses the
                // dialog itself.
                AppLovinPrivacySettings.setHasUserConsent(true, MainActivity.this);
            }

            @Override
            public void onDeclineClick() {
                AppLovinPrivacySettings.setHasUserConsent(false, MainActivity.this);
                gdprDialog.dismissSafely();
            }
        });
        gdprDialog.showAllowingLoss(getSupportFragmentManager(), GDPRFragmentDialog.class.getSimpleName());
    }

    private void tryLogDeviceModule(){

        // For example, a tablet with 480 dpi logs size "480" and type "pad", and the flag is then
        // stored so the event is not logged again.
        if (!KeyValueStore.getInstance().getBoolean(PREF_KEY_HAS_LOG_DEVICE_MODULE, false)) {
            int deviceDpi = UiUtils.getDensityDpi();
            boolean isPad = UiUtils.isTablet(this);
            Analytics.logFlurryEventPairs("device_module", new String[]{"size", String.valueOf(deviceDpi), "type", isPad ? "pad" : "phone"});
            KeyValueStore.getInstance().putBoolean(PREF_KEY_HAS_LOG_DEVICE_MODULE, true);
        }


    }

    private void initView() {
        rootView = findViewById(R.id.root_view);
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every page's fragment alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(onPageChangeListener);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setBroadcastKeys(ACTION_NEW_CONTENT, KEY_HAVE_NEW_CONTENT, KEY_HAVE_NEW_CONTENT_INDEX);
        // Matched by unregister in onDestroy.
        navigationView.register();
        pagerAdapter.setMainNavigationView(navigationView);
    }

    private void requestNotificationPermission(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT < 33) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // If notifications are already enabled, the channel is created right away. Otherwise it is
        // created in onRequestPermissionsResult once the user grants the permission.
        boolean granted = manager.areNotificationsEnabled();
        if (granted) {
            NotificationHelper.createChannel();
        } else {
            requestPermissions(
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            NotificationPermissionRequestCode);
        }
    }

    /**
     * The request code that onRequestPermissionsResult matches for the notification permission
     * request.
     */
    private final int NotificationPermissionRequestCode = 32;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. An empty result
        // array, such as from a cancelled request, creates no channel.
        if ((requestCode == NotificationPermissionRequestCode) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            NotificationHelper.createChannel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only startSource is updated; getIntent keeps returning the intent that created the
        // activity.
        startSource = intent.getIntExtra(INTENT_KEY_START_SOURCE, 0);
        if (startSource == START_SOURCE_NOTIFICATION_PUSH) {
            Analytics.logFlurryEvent("Notification_Click");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from any consent page closes the splash, whatever resultCode is.
        if (requestCode == Constants.REQUEST_CODE_PRIVACY_POLICY) {
            closeSplash();
        } else if (requestCode == LogInActivity.LOG_IN_ACTIVITY_REQUEST_CODE) {
            // A null intent or a missing extra counts as not a first login, so no coins are
            // granted.
            boolean logInSuccess = data != null && data.getBooleanExtra("IS_FIRST_LOGIN", false);
            if (logInSuccess) {
                int coinNumber = data.getIntExtra("COIN_NUMBER", 0);
                // The animation runs before the coins are added, so it gets the balance without
                // them: a balance of 100 and a grant of 50 are passed as 100 and 50.
                showAddCoinAnimation(coinNumber);
                TimeBank.getInstance().add(coinNumber, "LOGIN");
            }
        } else if (requestCode == 4129 && resultCode == 4113) {
            pagerAdapter.setCurrentPosition(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also tried when the splash finishes and on each page change; the method's own checks
        // keep it from showing more than one popup.
        showDailyRewardCoinViewIfProper();
        hasSavedInstanceState = false;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        hasSavedInstanceState = true;
    }

    @Override
    protected void onDestroy() {
        // Set first so that a splash fade-out ending after destruction returns early.
        destroyed = true;
        sessionObserver.stop();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(buyRemoveAdsReceiver);
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(onPageChangeListener);
        }
        if (navigationView != null) {
            navigationView.unregister();
        }
        super.onDestroy();
    }

    private void subscribeUi() {
        // The view model comes from ViewModelProviders with the base factory, so it outlives
        // configuration changes of this activity.
        mMainActivityViewModel = ViewModelProviders
                .of(this, new BaseViewModel.Factory(getApplication())).get(MainActivityViewModel.class);
        mMainActivityViewModel.getHaveNewContentInTopicLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean newContent) {
                // Null values are skipped, and the index sent with the broadcast is always 1.
                if (newContent != null) {
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(
                            new Intent(ACTION_NEW_CONTENT)
                                    .putExtra(KEY_HAVE_NEW_CONTENT, newContent)
                                    .putExtra(KEY_HAVE_NEW_CONTENT_INDEX, 1)
                    );
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does nothing at all while the splash is showing.
        if (!isSplashFinish) {
            return;
        }
        // First press only shows a hint; a second press within the window exits
        if (!isExit) {
            isExit = true;
            ToastHelper.showMessage(getString(R.string.gvessel_mainpage_toast_tap_again_to_exit));
            // Clears the flag after TWICE_TAP_DURATION milliseconds, so a second press after that
            // only shows the hint again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, TWICE_TAP_DURATION);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * In milliseconds.
     */
    private static final int TWICE_TAP_DURATION = 2000;

    private void closeSplash() {
        if (!isSplashFinish) {
            if (splashView != null) {
                // Pager data is updated before the fade starts, so the pages are refreshed
                // underneath as the splash fades out.
                updateDataOnCloseSplash();
                // A 200 ms fade to fully transparent. The view is only removed and the flag set
                // once the fade has ended.
                splashView.animate().alpha(0.0f).setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (destroyed) {
                                    return;
                                }
                                rootView.removeView(splashView);
                                splashView = null;
                                isSplashFinish = true;
                                // Retried here because isSplashFinish has just become true.
                                showDailyRewardCoinViewIfProper();
                            }
                        }).start();
            }
        }
        // Runs on every call, even when the splash has already closed.
        canShowMigrateProgressFlaotV = true;
        showMigrateProgressFloatV();
    }

    private void updateDataOnCloseSplash(){
        if (pagerAdapter != null) {
            pagerAdapter.updateDataOnCloseSplash();
        }
    }

    private void showDailyRewardCoinViewIfProper() {
        // Only one popup exists at a time. The field is cleared when the popup is dismissed.
        if (dailyRewardCoinView != null) {
            return;
        }
        if (!RemoveAdsPurchase.isDailyRewardCoinEnabled()) {
            return;
        }
        if (!TimeUtils.isClockValid()) {
            return;
        }
        // Locale.ENGLISH keeps the digits ASCII, so in this fixed-width yyyyMMdd form string order
        // matches calendar order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        final String today = dateFormat.format(new Date(TimeUtils.now()));
        String lastDailyRewardCoinDate = KeyValueStore.getInstance().getString(PREF_KEY_LAST_DAILY_REWARD_COIN_DATE, "");
        // Returns unless today sorts after the stored day. This covers a reward already collected
        // today and a clock set back to an earlier day.
        if (today.compareTo(lastDailyRewardCoinDate) <= 0) {
            return;
        }
        // Checked after the cheaper date checks. Before the splash closes, closeSplash retries
        // this once the fade ends.
        if (!isSplashFinish) {
            return;
        }
        // The popup appears only when the current page is a RewardCoinFragment; on other pages it
        // waits for a later page change or resume.
        if (pagerAdapter.getCurrentFragment() instanceof RewardCoinFragment) {
            final ViewGroup coinLayout = ((RewardCoinFragment) pagerAdapter.getCurrentFragment()).getGetMoreCoinLayout();
            dailyRewardCoinView = new DailyRewardCoinView(this, coinLayout);
            rootView.addView(dailyRewardCoinView);
            dailyRewardCoinView.setDailyRewardCoinListener(new DailyRewardCoinView.DailyRewardCoinListener() {
                @Override
                public void onRewardDismissed() {
                    if (coinLayout != null) {
                        // The coin layout's tag is true while a reward is showing and false
                        // otherwise.
                        coinLayout.setTag(false);
                    }
                    rootView.removeView(dailyRewardCoinView);
                    dailyRewardCoinView = null;
                }

                @Override
                public void onRewardCollected() {
                    if (coinLayout != null) {
                        coinLayout.setTag(true);
                    }
                    // The day is saved only on collect, so dismissing without collecting lets the
                    // popup appear again today.
                    KeyValueStore.getInstance().putString(PREF_KEY_LAST_DAILY_REWARD_COIN_DATE, today);
                }
            });
            dailyRewardCoinView.show();
        }
    }

    private void showAddCoinAnimation(int addedCoinNumber) {
        // Coins granted before the splash closes get no animation. The balance is still added in
        // onActivityResult.
        if (!isSplashFinish) {
            return;
        }
        if (pagerAdapter.getCurrentFragment() instanceof RewardCoinFragment) {
            final RewardCoinFragment fragment = (RewardCoinFragment) pagerAdapter.getCurrentFragment();
            final ViewGroup coinLayout = fragment.getGetMoreCoinLayout();
            if (coinLayout != null) {
                // Tagged true for the length of the animation and reset in onComplete.
                coinLayout.setTag(true);
            }
            final CoinRewardView rewardView = new CoinRewardView(this,
                    TimeBank.getInstance().getValue(),
                    addedCoinNumber,
                    coinLayout,
                    fragment.getCoinNumberView());
            // The add icon is shown only when the fragment supplied a coin layout.
            rewardView.setGetMoreAddIconShow(coinLayout != null);
            rootView.addView(rewardView);
            rewardView.playRewardAnimation(new CoinRewardView.CompletionCallback() {
                @Override
                public void onComplete() {
                    if (coinLayout != null) {
                        coinLayout.setTag(false);
                    }
                    rootView.removeView(rewardView);
                }
            });
        }
    }

    private final BroadcastReceiver buyRemoveAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The position string is passed through unchanged to RemoveAdsPurchase.
            String position = intent.getStringExtra("buy_remove_ads_position");
            buyRemoveAds(position);
        }
    };

    private void buyRemoveAds(String position) {
        // Requests that arrive while the activity is not resumed are dropped, not queued.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            if (rootView != null) {
                RemoveAdsPurchase.showRemoveAdsButton(this, rootView, position);
            }
        }
    }

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            if (pagerAdapter != null) {
                // The position listener hears about the new page before the daily reward check
                // runs.
                pagerAdapter.getMainPagerPositionListener().onPositionChanged(i);
            }
            showDailyRewardCoinViewIfProper();
            // Margins are pushed to the float view manager only when non-null.
            int[] margins = buildFloatVMargeinEdge();
            if (margins != null) {
                FloatViewManager.getInstance().updateMargins(margins);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };
}
