/*
 * Drives the colouring screen for one picture, which arrives in the intent as a PaintWorkItem.
 * onCreate binds the views, then startParseData either uses the data file already on disk or
 * queues a download. parseImage then reads the colour list and the SVG on a worker thread,
 * restores the saved painted path ids and posts the document to CustomSvgImageView on the main
 * thread. Paint callbacks from that view update the palette counts; once every path is filled they
 * run the finish animation, the rewards and the completion view. Around this the activity
 * schedules interstitial, banner and rewarded ads and hint and brush purchases through a lazily
 * built store dialog. It also keeps a painting-time counter that stops whenever the canvas is
 * covered or paused and restarts afterwards.
 */
package art.color.planet.paint.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.ad.AdTracker;
import art.color.planet.paint.ad.AdTracker.AdPlacement;
import art.color.planet.paint.ad.AdTracker.AdPosition;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.ad.BannerAdView;
import art.color.planet.paint.ad.InterstitialAdsManager;
import art.color.planet.paint.ad.RewardedAdManager;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.bitmap.PaintPreferences;
import art.color.planet.paint.coin.PicDownloader;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.crypto.DecryptingInputStream;
import art.color.planet.paint.crypto.StreamWrapper;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.hint.HintBubbles;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.iap.IAPLoadingView;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.purchase2.PurchaseFlow;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.log.EventLogger;
import art.color.planet.paint.log.LogPhase;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.paint.brush.BrushGeometry;
import art.color.planet.paint.paint.brush.PaintBrushView;
import art.color.planet.paint.paint.colors.ColorPaletteController;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.paint.view.AddNumberAnimationView;
import art.color.planet.paint.paint.view.BubbleView;
import art.color.planet.paint.paint.view.CustomSvgImageView;
import art.color.planet.paint.paint.view.CustomZoomImageView;
import art.color.planet.paint.paint.view.TipAnimationView;
import art.color.planet.paint.recommend.BaseFeed;
import art.color.planet.paint.storage.ChangeColorGuide;
import art.color.planet.paint.storage.ColorFansLogger;
import art.color.planet.paint.storage.DevLog;
import art.color.planet.paint.storage.HintConfig;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.store.StoreActivity;
import art.color.planet.paint.store.StoreViewModel;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.view.CompleteView;
import art.color.planet.paint.ui.view.EnterLoadingView;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.ui.view.PaintSettingDialog;
import art.color.planet.paint.ui.view.QuitDialogView;
import art.color.planet.paint.ui.view.RewardHintView;
import art.color.planet.paint.ui.view.StoreDialog;
import art.color.planet.paint.ui.view.StorePlayPurchaseSuccessView;
import art.color.planet.paint.ui.view.WelcomebackView;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.PaintViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.AutoColorPrefs;
import art.color.planet.paint.utils.NetworkUtils;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.VibrationHelper;
import art.color.planet.paint.utils.ViewUtils;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.session.SessionObserver;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;
import com.calvara.app.tracking.AnalyticsTracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import timber.log.Timber;

public class PaintActivity extends BaseActivity implements CustomSvgImageView.PaintListener {
    /**
     * Delay in milliseconds between polls. It is used both to check whether a normal rewarded ad
     * is ready and to retry the entry interstitial in checkEnterTimingRunnable.
     */
    private static final long HINT_REWARD_AD_RETRY_DELAY = 200;
    /**
     * Upper bound for polling a normal rewarded ad. With 200 ms polls this allows about 40 checks
     * before loadHintRewardAd gives up and shows a load-failure toast.
     */
    private static final long HINT_REWARD_AD_TIMEOUT = 8000;
    /**
     * How long startSpecialHintTimer waits before checkSpecialHintRewardAdRunnable looks for a
     * ready rewarded ad and offers the special hint entry.
     */
    private static final long SPECIAL_HINT_REWARD_AD_DELAY = 30000L;

    /**
     * Minimum gap, in milliseconds, between two welcome-back prompts. canShowWelcomeback compares
     * it with lastWelcomebackShowTime.
     */
    private static final int CONTINUE_CYCLE_TIME = 10 * 1000;
    /**
     * Result codes passed to setResult before finish. A missing or unreadable PaintWorkItem extra
     * ends onCreate with this one.
     */
    public static final int RESULT_CODE_PARAMETER_ERROR = 100;
    /**
     * Set when retry is tapped while no network is available.
     */
    public static final int RESULT_CODE_DOWNLOAD_FILE = 200;
    /**
     * Not set anywhere in this class.
     */
    public static final int RESULT_CODE_PARSE_FILE = 300;
    /**
     * Set by backToMainActivity, which serves the quit dialog, the failure screen's back button
     * and the auto-paint-all debug action.
     */
    public static final int RESULT_CODE_QUIT = 400;
    /**
     * Set when the user leaves from the completion view.
     */
    public static final int RESULT_CODE_FINISH = 500;

    /**
     * Values expected in the INTENT_KEY_SOURCE extra. logEventToFlurry and onPaintDocumentFinished
     * turn them into an analytics position. The topic value also forces image type 2 in
     * parseImage.
     */
    public static final String INTENT_VALUE_SOURCE_TOPIC = "from_topic";
    public static final String INTENT_VALUE_SOURCE_LIST = "from_list";
    public static final String INTENT_VALUE_SOURCE_MY_PHOTO = "from_my_photo";
    public static final String INTENT_VALUE_SOURCE_ME = "from_me";
    public static final String INTENT_VALUE_SOURCE_BANNER = "from_project_editor";
    public static final String INTENT_VALUE_SOURCE_EXPAND_RECOMMEND = "from_expand_recommend";
    public static final String INTENT_VALUE_SOURCE_SIMILAR_RECOMMEND = "from_similar_recommend";
    public static final String INTENT_KEY_SOURCE = "source";
    public static final String INTENT_KEY_DATA_ITEM = "data_item";
    /**
     * Raw source extra. logEventToFlurry and onPaintDocumentFinished call equals on it directly.
     */
    private String source;

    /**
     * Guard so the entry-interstitial setup in doWhenBeginOrResume runs only once per activity. It
     * can be reached both from startParseData, when a download is needed, and from parseImage.
     */
    private boolean doWhenBeginOrResumeOnce;
    private PaintDataEntity paintDataEntity;
    /**
     * Maps each palette colour value to its 1-based palette position; parseImage rebuilds it. For
     * a list [red, blue], red maps to 1 and blue to 2. A repeated colour keeps the later position.
     */
    private final SparseIntArray paintColorIndexMap = new SparseIntArray();
    /**
     * Palette colours parsed from the second data file. parseImage treats null or empty as a load
     * failure, and paintBrushPath passes it to the hit test.
     */
    private List<Integer> paintColorList;
    private String dataItemId;
    /**
     * Last colour picked from the palette, set in onColorChanged and read by onViewTap.
     */
    private int selectedColor = Color.BLACK;
    /**
     * The first palette callback shows the tap-colour tutorial bubble. Later callbacks hide the
     * change-colour bubble and may show the change-colour interstitial.
     */
    private boolean isFirstChangeColor = true;
    private SvgDocument svg;
    /**
     * Whether the first data file was already on disk when startParseData ran. parseImage calls
     * doWhenBeginOrResume only in that case, because the download branch has already called it.
     */
    private boolean svgFileExist = false;
    /**
     * True when the saved entity already has paths or progress. It selects INTERSTITIAL_RESUME
     * instead of INTERSTITIAL_BEGIN as the ad position.
     */
    private boolean isResumePainting = false;
    /**
     * True from the start of the finish reset animation until its end callback. onBackPressed
     * ignores back presses while it is set.
     */
    private boolean isDocumentFinishAnimationShowing = false;
    /**
     * Becomes true when the entry loading overlay finishes and false when the document is
     * completed. Timing, the hint countdown and the special hint timer only start while it is
     * true.
     */
    private boolean isPaintable = false;
    /**
     * Main-thread handler for parse results, reward-ad polling, the special hint timer and delayed
     * dialog hides. internalDestroy clears all of its callbacks.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    // widget
    private ConstraintLayout rootView;
    private View flLoadingView;
    private AppCompatButton showAdInfoBtn, autoPaintAllView, autoPaintMaxView, autoPaintOtherView;
    private CustomSvgImageView customSvgImageView;
    private EnterLoadingView enterLoadingView;
    private MyLottieAnimationView loadingView;
    private ImageView ivSettingOptions;
    private View backView;
    private PaintSettingDialog paintSettingView;
    private RecyclerView colorRecyclerView;
    private ColorPaletteController colorRecyclerViewHelper;
    private FrameLayout adContainer;
    private BannerAdView bannerAdView;
    private CompleteView completeView;
    /**
     * Stays true until showCompleteView runs. onPause, onResume and onBackPressed use it to route
     * events either to the paint page or to the completion view.
     */
    private boolean showPaintPage = true;
    private AppCompatImageView resetScaleImageView;
    private PaintWorkItem paintWorkItem;
    /**
     * Recommendation feed built after parsing. The completion view's back navigation forwards its
     * ready items to a recommendation screen.
     */
    private BaseFeed recommendDataCreator;
    private ConstraintLayout paintPage;

    private TipAnimationView tipLottieView;

    private AppCompatImageView brushBtnImv;
    private AppCompatTextView brushNumTxv;
    private AddNumberAnimationView addBrushNumTxv;
    private ViewStub brushViewStub;
    private PaintBrushView paintBrushView;

    @Override
    public boolean canShowMigrateProgressFloatV() {
        return false;
    }

    private PaintViewModel paintViewModel;
    private StoreViewModel storeViewModel;

    /**
     * Handles the local "buy_remove_ads" broadcast, which buyVIP sends. It only shows the
     * remove-ads purchase button while the activity is resumed and the root view is bound, and it
     * passes along the position extra from the intent.
     */
    private BroadcastReceiver buyRemoveAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            if (rootView == null) {
                return;
            }
            RemoveAdsPurchase.showRemoveAdsButton(
                    PaintActivity.this, rootView, intent.getStringExtra("buy_remove_ads_position")
            );
        }
    };


    /**
     * Handles the local "ads_removed" broadcast by reapplying the ad-dependent layout and the
     * settings card state.
     */
    private BroadcastReceiver adsRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changeAdsRemovedState();
        }
    };

    /**
     * Forwards app session start and end to the view model. onCreate registers it after
     * paintViewModel is assigned, and internalDestroy stops it.
     */
    private final SessionObserver sessionObserver = new SessionObserver(new SessionObserver.SessionCallback() {
        @Override
        public void onSessionStart(int totalSession) {
            if (paintViewModel != null) {
                paintViewModel.onSessionStart();
            }
        }

        @Override
        public void onSessionEnd(int totalSession) {
            if (paintViewModel != null) {
                paintViewModel.onSessionEnd();
            }
        }
    });
    /**
     * Whether the entry interstitial was shown by the polling runnable. hideEnterLoading tries one
     * more show only when this is still false.
     */
    private boolean enterAdsShown;
    /**
     * Coin balance read while parsing. showCompleteView passes it to the completion animation
     * together with the reward.
     */
    private int currentCoinNumber;
    /**
     * Coins granted on completion, the path count divided by 10 and rounded up. For example, 95
     * paths give 10 coins and 101 give 11. They are only added to TimeBank for image type 0.
     */
    private int rewardCoinNumber;
    /**
     * Taken just before startParseData in onCreate. parseImage logs the difference as the time
     * until the canvas is ready.
     */
    private long onCreateTime;


    /**
     * Time of the last change-colour interstitial, or of the first suppressed attempt. -1 means
     * none yet, which showChangeColorInterstitialIfProper treats specially.
     */
    private long lastChangeColorAdTime = -1;
    /**
     * Stored value defaults to true, meaning no completion yet. tryLogFirstComplete flips it to
     * false on the first completion.
     */
    private static final String PREF_KEY_FIRST_PAINT_COMPLETED = "FIRST_PAINT_COMPLETED";

    /**
     * Persists entity changes made in the completion view through the same view model call used
     * for progress saves.
     */
    private final CompleteView.OnSaveListener paintDataEntityUpdatedListener = new CompleteView.OnSaveListener() {
        @Override
        public void onSave(PaintDataEntity paintDataEntity) {
            paintViewModel.insertOrReplacePaintDataEntity(paintDataEntity);
        }
    };

    /**
     * Navigation callbacks from the completion view. They decide where the user goes after
     * finishing and tear down the paint page when the completion animation begins.
     */
    private final CompleteView.NavigationCallback completeViewState = new CompleteView.NavigationCallback() {

        @Override
        public void onNavigateBack() {
            // Ready recommendation items open ImageRecommendActivity for image type 0 and
            // TopicRecommendActivity for type 2. Other types, or no ready items, just finish with
            // RESULT_CODE_FINISH.
            if (recommendDataCreator != null) {
                ArrayList<PaintWorkItem> items = recommendDataCreator.getReadyItems();
                if (items != null && !items.isEmpty()) {
                    if (paintWorkItem.getImageType() == 0) {
                        Intent intent = new Intent(PaintActivity.this, ImageRecommendActivity.class);
                        intent.putExtra("paint_data_list", items);
                        ActivityUtils.startActivity(PaintActivity.this, intent);
                    } else if (paintWorkItem.getImageType() == 2) {
                        Intent intent = new Intent(PaintActivity.this, TopicRecommendActivity.class);
                        intent.putExtra("paint_data_list", items);
                        ActivityUtils.startActivity(PaintActivity.this, intent);
                    }
                }
            }
            setResult(PaintActivity.RESULT_CODE_FINISH);
            finish();
        }

        @Override
        public void onAnimationStart() {
            // internalPause saves progress and stops all timers. internalDestroy then releases the
            // receivers, the banner and the canvas, and onDestroy later runs it a second time.
            internalPause();
            internalDestroy();
            paintPage.setVisibility(View.GONE);
            completeView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Lets the completion view ask for runtime permissions through this activity. The results come
     * back through onRequestPermissionsResult.
     */
    private CompleteView.PermissionRequester permissionHandler = new CompleteView.PermissionRequester() {
        @Override
        public void requestPermissions(@NonNull String[] permissions, int requestCode) {
            ActivityCompat.requestPermissions(PaintActivity.this, permissions, requestCode);
        }
    };

    /**
     * onFinish clears the keep-screen-on flag and onHidden sets it again. onPause and onResume
     * trigger these through dispatchFinish and dispatchHidden while the completion view is shown.
     */
    private CompleteView.CompleteCallback screenController = new CompleteView.CompleteCallback() {
        @Override
        public void onFinish() {
            UiUtils.setKeepScreenOn(getWindow(), false);
        }

        @Override
        public void onHidden() {
            UiUtils.setKeepScreenOn(getWindow(), true);
        }
    };

    /**
     * True while loadHintRewardAd is polling for a rewarded ad. It blocks back presses and the
     * welcome-back prompt.
     */
    private boolean rewardLoading = false;
    /**
     * Non-null only while a normal rewarded-ad poll is pending. cancelHintRewardAd uses it to know
     * whether there is anything to stop.
     */
    private Runnable checkNormalHintRewardAdRunnable = null;

    /**
     * Records that clickTipReceiver was registered, so tryUnRegisterTipReceiver only unregisters
     * after a matching register.
     */
    private boolean registerTipSuccess = false;

    /**
     * Handles the local "action_tip" broadcast the same way as tapping the hint button. It is
     * registered only while the use-tip guide has not been shown.
     */
    private final BroadcastReceiver clickTipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clickTip();
        }
    };

    /**
     * Shows the special hint entry once a rewarded ad is ready, otherwise preloads one.
     */
    private final Runnable checkSpecialHintRewardAdRunnable = new Runnable() {
        @Override
        public void run() {
            // This runnable is posted with a 30 second delay, so the activity may already be
            // destroyed when it runs.
            if (isDestroyed()) {
                return;
            }
            if (!AdsManager.isAdsEnabled()) {
                return;
            }
            Timber.d("RewardAds run checkSpecialHintRewardAdRunnable.");
            if (RewardedAdManager.hasReadyAd()) {
                showSpecialHintLottie();
            } else {
                // When no ad is ready, rewardVideoLoadListener shows the entry once loading
                // succeeds. cancelSpecialHintTimer detaches that callback again.
                RewardedAdManager.preloadAdWithCallback(rewardVideoLoadListener);
            }
        }
    };

    /**
     * Preload callback for the special hint entry. onDestroy and cancelSpecialHintTimer remove it,
     * so a load that finishes late does not show the entry.
     */
    RewardedAdManager.PreloadCallback rewardVideoLoadListener = new RewardedAdManager.PreloadCallback() {
        @Override
        public void onRewardedVideoLoadSuccess() {
            if (RewardedAdManager.hasReadyAd()) {
                showSpecialHintLottie();
            }
        }

        @Override
        public void onLoadFailed() {

        }
    };

    /**
     * When false, showSpecialHintLottie reschedules the timer instead of showing the entry. The
     * settings panel, the brush view, the store dialog and the welcome-back prompt toggle it.
     */
    private boolean canShowSpecialHintLottie = true;
    private MyLottieAnimationView specialHintLottieView;

    /**
     * Overlay views below are inflated from their ViewStubs on first use, so each view field stays
     * null until then.
     */
    private RewardHintView rewardHintView;
    private ViewStub rewardhintViewStub;
    private WelcomebackView welcomebackView;
    private ViewStub welcomebackViewStub;
    private StoreDialog storeDialog;
    private ViewStub storeDialogViewStub;
    private IAPLoadingView iapLoadingView;
    private ViewStub iapLoadingViewStub;
    private StorePlayPurchaseSuccessView storePlayGiftpackView;
    private ViewStub storePlayGiftpackViewStub;

    /**
     * With network access the whole load is restarted from startParseData. Without it the screen
     * finishes with RESULT_CODE_DOWNLOAD_FILE.
     */
    private final View.OnClickListener retryOnClickListener = v -> {
        if (NetworkUtils.isNetworkAvailable()) {
            startParseData();
        } else {
            setResult(RESULT_CODE_DOWNLOAD_FILE);
            finish();
        }
    };

    private final View.OnClickListener backOnClickListener = v -> backToMainActivity();

    private void backToMainActivity() {
        setResult(PaintActivity.RESULT_CODE_QUIT);
        finish();
    }

    /**
     * Separate handler so the entry-ad retries can be cleared on their own without dropping the
     * uiHandler callbacks.
     */
    private final Handler enterInterstitialHandler = new Handler(Looper.getMainLooper());
    /**
     * Tries the entry interstitial and reposts itself every 200 ms until showInterstitial returns
     * true. Clearing enterInterstitialHandler stops it; hideEnterLoading, internalPause, the
     * already-complete path in parseImage and internalDestroy all do that.
     */
    private final Runnable checkEnterTimingRunnable = new Runnable() {
        @Override
        public void run() {
            enterAdsShown = InterstitialAdsManager.getInstance()
                    .showInterstitial(isResumePainting ? AdPosition.INTERSTITIAL_RESUME : AdPosition.INTERSTITIAL_BEGIN);
            if (!enterAdsShown) {
                enterInterstitialHandler.postDelayed(checkEnterTimingRunnable, HINT_REWARD_AD_RETRY_DELAY);
            }
        }
    };

    /**
     * Set by internalPause and cleared in onResume while the paint page is showing. Timing,
     * countdowns and the banner logger check it before starting.
     */
    private boolean paused = false;

    private final Handler bannerAdHandler = new Handler(Looper.getMainLooper());

    /**
     * Logs a banner should-display event and reschedules itself every 30 seconds. It runs only
     * while the banner is attached and the screen is not paused.
     */
    private final Runnable bannerAdShouldShowRunnable = new Runnable() {
        @Override
        public void run() {
            AdTracker.logAdShouldDisplay(AdPlacement.BANNER, AdPosition.BANNER_PAINT);
            bannerAdHandler.postDelayed(this, 30 * 1000);
        }
    };


    /**
     * Updated both when the prompt is shown and when it goes away. The 10 second gap is therefore
     * counted from the last of these.
     */
    private long lastWelcomebackShowTime = 0L;

    /**
     * Painting-time state. paintDuration collects milliseconds of active painting, and it is added
     * to the entity when the picture is finished or the user quits.
     */
    private boolean paintTimingStarted = false;
    private long startPaintTime = 0;
    private long paintDuration = 0;

    /**
     * Entry and forced interstitials are allowed only while the app session count is below 63. For
     * example, 62 gives true and 63 gives false.
     */
    private boolean canDisplayEnterAds() {
        return AppContext.getInstance().getSessionCount() < 63;
    }

    /**
     * parseImage may call this from its worker thread. Posting to enterInterstitialHandler, which
     * is bound to the main looper, keeps the polling on the main thread. When entry ads are not
     * allowed, loadAds is still called but no show is scheduled.
     */
    private void doWhenBeginOrResume() {
        if (doWhenBeginOrResumeOnce) {
            return;
        }
        doWhenBeginOrResumeOnce = true;
        if (canDisplayEnterAds()) {
            AdPosition adPosition =
                    isResumePainting ? AdPosition.INTERSTITIAL_RESUME : AdPosition.INTERSTITIAL_BEGIN;
            AdTracker.logAdShouldDisplay(AdPlacement.INTERSTITIAL, adPosition);
            if (InterstitialAdsManager.getInstance().loadAds()) {
                enterInterstitialHandler.post(checkEnterTimingRunnable);
            }
        } else {
            InterstitialAdsManager.getInstance().loadAds();
        }
    }

    /**
     * Replaces whatever is in the ad container with the banner. The should-display logger starts
     * here only when not paused; otherwise onResume starts it, because by then the banner has a
     * parent.
     */
    private void addBannerAds() {
        if (bannerAdView == null) {
            return;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );
        }
        if (!paused) {
            bannerAdHandler.removeCallbacksAndMessages(null);
            bannerAdHandler.post(bannerAdShouldShowRunnable);
        }
    }

    /**
     * Releases the banner completely. After this, addBannerAds does nothing until requestBannerAds
     * creates a new one.
     */
    private void removeBannerAds() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        bannerAdHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Any previous banner is destroyed before a new one is built. Construction failures are
     * recorded to Crashlytics instead of stopping onCreate.
     */
    private void requestBannerAds() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        try {
            bannerAdView = new BannerAdView(this);
            bannerAdView.setBannerAdViewListener(new BannerAdView.BannerAdListener() {
                @Override
                public void onBannerLoaded() {
                    AdTracker.logAdDisplay(AdPlacement.BANNER, AdPosition.BANNER_PAINT);
                }

                @Override
                public void onBannerClick() {
                    AdTracker.logAdClick(AdPlacement.BANNER, AdPosition.BANNER_PAINT);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failing cast or read is swallowed, so a bad extra ends up in the null check below.
            paintWorkItem = (PaintWorkItem) getIntent().getSerializableExtra(INTENT_KEY_DATA_ITEM);
        } catch (Exception e) {

        }
        source = getIntent().getStringExtra(INTENT_KEY_SOURCE);
        // Nothing else is set up in this case, and the screen finishes with
        // RESULT_CODE_PARAMETER_ERROR before the layout is inflated.
        if (paintWorkItem == null) {
            Timber.d("onCreate  -->  paintWorkItem == null  finish");
            setResult(RESULT_CODE_PARAMETER_ERROR);
            finish();
            return;
        }
        dataItemId = paintWorkItem.getItemId();
        // The view model must exist before initView, because initView calls changeAdsRemovedState,
        // which notifies paintViewModel.
        paintViewModel = ViewModelProviders.of(this, new BaseViewModel.Factory(getApplication()))
                .get(PaintViewModel.class);
        EventLogger.setScreen(dataItemId);
        EventLogger.logEvent(LogPhase.START, "onCreate", "Start");
        setContentView(R.layout.activity_paint);
        EventLogger.logEvent(LogPhase.UPDATE, "onCreate", "setContentView");
        initView();
        // Listeners attach to views that initView looked up, so this call must come after it.
        initClickListener();
        EventLogger.logEvent(LogPhase.UPDATE, "onCreate", "initView");
        if (AdsManager.isAdsEnabled()) {
            requestBannerAds();
        }
        onCreateTime = System.currentTimeMillis();
        // The data load starts before the observers below are registered. Its main-thread results
        // arrive later through posted runnables.
        startParseData();
        EventLogger.logEvent(LogPhase.END, "onCreate", "End");
        sessionObserver.register();
        paintViewModel.getSettingViewAnimationLiveData()
                .observe(this, state -> {
                    // Settings panel states from the view model. 64 shows the panel and suppresses
                    // the special hint entry; 65 and 66 both dismiss it and differ only in the
                    // boolean passed to dismiss.
                    if (state.intValue() == 64) {
                        paintSettingView.show(ivSettingOptions, rootView);
                        ctrlCanShowSpecialHintLottie(false);
                    } else if (state.intValue() == 65) {
                        paintSettingView.dismiss(ivSettingOptions, rootView, true);
                        ctrlCanShowSpecialHintLottie(true);
                    } else if (state.intValue() == 66) {
                        paintSettingView.dismiss(ivSettingOptions, rootView, false);
                        ctrlCanShowSpecialHintLottie(true);
                    }
                });
        // Both receivers are unregistered in internalDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(buyRemoveAdsReceiver, new IntentFilter("buy_remove_ads"));
        LocalBroadcastManager.getInstance(this).registerReceiver(adsRemovedReceiver, new IntentFilter("ads_removed"));
        paintViewModel.getWelcomebackViewLiveData().observe(
                this, welcomebackValue -> {
                    // The view model decides when the welcome-back prompt appears or goes away.
                    // showWelcomebackView still applies its own eligibility checks.
                    if (PaintViewModel.WELCOME_BACK_DISPLAY.equals(welcomebackValue)) {
                        showWelcomebackView();
                    } else if (PaintViewModel.WELCOME_BACK_GONE.equals(welcomebackValue)) {
                        goneWelcomebackView(false);
                    }
                }
        );
        paintViewModel.getShowBrushViewLiveData().observe(
                this, show -> {
                    // Opening the brush hides the hint button, the brush count, all bubbles and
                    // the special hint entry, and cancels the tip countdown. Closing restores
                    // them, showing the count label only if it has text.
                    if (show == null) {
                        return;
                    }
                    if (show) {
                        ctrlCanShowSpecialHintLottie(false);
                        hideSpecialHintLottie();
                        TipManager.getInstance().cancelTip();
                        HintBubbles.getInstance().hideAllBubbles(PaintActivity.this);
                        HintBubbles.getInstance().hideClickChangeColorBubble(PaintActivity.this);
                        brushBtnImv.setVisibility(View.GONE);
                        brushNumTxv.setVisibility(View.GONE);
                        tipLottieView.setVisibility(View.GONE);
                        showBrushView();
                    } else {
                        ctrlCanShowSpecialHintLottie(true);
                        // The entry reappears at once when an ad is already loaded. Otherwise it
                        // waits for the next timer run.
                        if (RewardedAdManager.hasReadyAd()) {
                            showSpecialHintLottie();
                        }
                        TipManager.getInstance().startCountdown(tipLottieView);
                        brushBtnImv.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(brushNumTxv.getText())) {
                            brushNumTxv.setVisibility(View.VISIBLE);
                        }
                        tipLottieView.setVisibility(View.VISIBLE);
                        dismissPaintBrush();
                    }
                }
        );
        paintViewModel.getShowBrushNumLiveData().observe(
                this, text -> {
                    // An empty count text hides the label, so a zero or unset brush count takes no
                    // space.
                    brushNumTxv.setText(text);
                    brushNumTxv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                }
        );
        paintViewModel.getTriggerNormalBrushAd().observe(
                this, action -> {
                    // A brush ad was requested. Depending on AnalyticsTracker this opens the
                    // remove-ads purchase screen or the store dialog on its brushes tab.
                    if (action == null) {
                        return;
                    }
                    if (AnalyticsTracker.getInstance().shouldOpenRemoveAdsPage()) {
                        ActivityUtils.startActivity(PaintActivity.this, new Intent(this, IAPRemoveAdsActivity.class));
                    } else {
                        showStoreDialogByClickBrushes();
                    }
                }
        );
    }

    private void getPaintRecordData() {
        startParseImage();
    }

    /**
     * Posting keeps the Glide setup and the tip receiver registration on the main thread. The
     * actual parsing then moves to a worker thread in parseImage.
     */
    private void startParseImage() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                GlideHelper.withActivity(PaintActivity.this);
                parseImage();
                tryRegisterTipReceiver();
            }
        });
    }

    /**
     * Order matters in this worker thread. The entity and resume flag come first because
     * doWhenBeginOrResume reads isResumePainting. The palette map is needed before the SVG gets
     * its colour index map. Saved ids are restored before progress is recomputed.
     */
    private void parseImage() {
        new Thread(() -> {
            EventLogger.logEvent(LogPhase.START, "parseImage", "Start");
            paintDataEntity = paintViewModel.buildPaintData(paintWorkItem);
            // Topic entries force image type 2 on both the entity and the item, so completion
            // checks the topic and navigation opens the topic recommendation screen.
            if (INTENT_VALUE_SOURCE_TOPIC.equals(source)) {
                paintDataEntity.setImageType(2);
                paintWorkItem.setImageType(2);
            }
            isResumePainting = paintDataEntity.getTotalPath() != 0 || paintDataEntity.getProgress() > 0;
            // When the file had to be downloaded, startParseData already called this, and the
            // once-guard would skip it anyway.
            if (svgFileExist) {
                doWhenBeginOrResume();
            }
            paintColorList = parsePaintColorList();
            // An unreadable or empty colour list shows the failure screen. Its retry button reruns
            // the whole load from startParseData.
            if (paintColorList == null || paintColorList.isEmpty()) {
                uiHandler.post(() -> enterLoadingView.showFailure(retryOnClickListener, backOnClickListener));
                return;
            }

            // Cleared first so a retry does not keep stale entries. Positions are 1-based, so the
            // third colour maps to 3.
            paintColorIndexMap.clear();
            for (int i = 0; i < paintColorList.size(); i++) {
                paintColorIndexMap.put(paintColorList.get(i), i + 1);
            }

            svg = parseSvg();
            // parseSvg returns null on any read or parse exception, which leads to the same
            // failure screen.
            if (svg == null) {
                uiHandler.post(() -> enterLoadingView.showFailure(retryOnClickListener, backOnClickListener));
                return;
            }
            svg.setDataItemId(dataItemId);
            svg.setColorIndexMap(paintColorIndexMap);

            EventLogger.logEvent(LogPhase.UPDATE, "parseImage", "1");
            // Begin events are logged only for a picture with no saved paths and no progress. This
            // check must run before setTotalPath below overwrites the saved count.
            if (paintDataEntity.getTotalPath() == 0 && paintDataEntity.getProgress() <= 0) {
                ServerBehaviorLogger.logBegin(paintWorkItem);
                if (paintWorkItem.getImageSource() == 2) {
                    Analytics.logFlurryEvent("recom_sim_begin");
                    ServerBehaviorLogger.logSimilarityBegin(paintWorkItem.getItemId(), paintWorkItem.getImageSourceItemId(), paintWorkItem.getAlgoVersion());
                } else if (paintWorkItem.getImageSource() == 1) {
                    Analytics.logFlurryEvent("recom_exp_begin");
                }
            }

            // The path count from the parsed document replaces the saved value, and the coin
            // reward is derived from it.
            paintDataEntity.setTotalPath(svg.getTotalPathCount());
            currentCoinNumber = TimeBank.getInstance().getValue();
            rewardCoinNumber = (paintDataEntity.getTotalPath() + 9) / 10;
            List<String> paintDatas = paintDataEntity.getPaintData();

            int finishPath = 0;
            if (paintDatas != null && !paintDatas.isEmpty()) {
                // The loop runs backwards so remove(i) never shifts entries that are still to be
                // visited. For example, with [a, b, c] where b is unknown, b is removed at i = 1
                // and a is still read at i = 0.
                for (int i = paintDatas.size() - 1; i >= 0; i--) {
                    String id = paintDatas.get(i);
                    SvgDocument.SvgElement sele = svg.findElement(id);
                    if (sele != null && sele instanceof SvgDocument.SvgPath) {
                        finishPath++;
                        // Each restored id that resolves to a path gets the path's own colour
                        // index applied to its element.
                        sele.setColorIndex(((SvgDocument.SvgPath) sele).getColorIndex());
                    } else {
                        paintDatas.remove(i);
                    }
                }
            }
            // Only ids found in the document are counted. Ids that were dropped above leave the
            // saved list, so the progress computed next matches the document.
            paintDataEntity.setFinishPath(finishPath);
            paintDataEntity.updateProgress();
            EventLogger.logEvent(LogPhase.UPDATE, "parseImage", "2");

            // Sorting runs on the worker thread, before the view receives the document.
            svg.sortPaths();
            EventLogger.logEvent(LogPhase.UPDATE, "parseImage", "sortAllClassifiedPath");

            OilApplication.getExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Parsing can outlast the activity, so nothing is touched once it is
                    // destroyed.
                    if (isDestroyed()) {
                        return;
                    }
                    // The centre point is set before the SVG so the first layout uses the area
                    // below the back button.
                    customSvgImageView.setCenterPointF(calculateCenterPoint());
                    customSvgImageView.setSVG(svg);
                    customSvgImageView.setScaleType(ImageView.ScaleType.CENTER);
                    colorRecyclerViewHelper.setColors(paintColorList, svg, paintColorIndexMap);
                    // A picture that is already complete skips painting. Entry-ad polling stops, a
                    // thumbnail is saved, the controls slide away and the completion view opens
                    // without the reward animation.
                    if (paintDataEntity.getProgress() >= 1) {
                        flLoadingView.setVisibility(View.GONE);
                        enterInterstitialHandler.removeCallbacksAndMessages(null);
                        saveThumbnail();
                        hideViewWithDocumentFinish();
                        showCompleteView(false);
                    } else {
                        // Otherwise the readiness time is logged and the loading overlay runs its
                        // finish animation, which makes the canvas paintable.
                        DevLog.logReadiedTime(isResumePainting ? "resume" : "begin",
                                System.currentTimeMillis() - onCreateTime);
                        hideEnterLoading();
                    }

                    // The recommendation feed starts loading in both cases so it can be ready when
                    // the user leaves the completion view.
                    recommendDataCreator = BaseFeed.create(paintViewModel, PaintActivity.this, paintWorkItem);
                    if (recommendDataCreator != null) {
                        recommendDataCreator.load();
                    }
                    EventLogger.logEvent(LogPhase.END, "parseImage", "End");
                }
            });
        }).start();
    }

    /**
     * Parses the decrypted second data file as a JSON array of hex colour strings without the
     * leading '#'. For example, "FF0000" becomes Color.parseColor("#FF0000"). Invalid JSON yields
     * an empty list. A bad colour stops the loop and keeps only the colours before it. The result
     * is never null.
     */
    private List<Integer> parsePaintColorList() {
        String json = decryptDataToString();
        Gson gson = new Gson();
        List<String> stringColors = null;
        List<Integer> integerColors = new ArrayList<>();
        try {
            stringColors = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
        }
        if (stringColors != null && stringColors.size() != 0) {
            try {
                for (String stringColor : stringColors) {
                    final String prefix = "#";
                    integerColors.add(Color.parseColor(prefix + stringColor));
                }
            } catch (Exception e) {
            }
        }
        return integerColors;
    }

    /**
     * Reads the first data file completely into memory, then parses the SVG from a byte array.
     * Image type 1 is read through DecryptingInputStream with argument 4, other types through
     * StreamWrapper. Any exception is printed and null is returned.
     */
    private SvgDocument parseSvg() {
        InputStream inputStream = null;
        SvgDocument svg = null;
        try {
            EventLogger.logEvent(LogPhase.START, "parseSvg", "Start");
            inputStream = new FileInputStream(PaintFiles.getData1File(dataItemId));
            if (paintWorkItem.getImageType() == 1) {
                inputStream = new DecryptingInputStream(inputStream, 4);
            } else {
                inputStream = new StreamWrapper(inputStream);
            }
            EventLogger.logEvent(LogPhase.UPDATE, "parseSvg", "1");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int c = 0;
            byte[] data = new byte[1024];
            while ((c = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, c);
            }
            ByteArrayInputStream inputStream2 = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            EventLogger.logEvent(LogPhase.UPDATE, "parseSvg", "2");
            svg = SvgDocument.parse(inputStream2);
            EventLogger.logEvent(LogPhase.END, "parseSvg", "End");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return svg;
    }

    /**
     * Called from onPause while the paint page is showing, and when the completion animation
     * starts. It stops every pending ad and hint task, saves progress with a thumbnail and stops
     * the painting timer.
     */
    private void internalPause() {
        paused = true;
        bannerAdHandler.removeCallbacksAndMessages(null);
        enterInterstitialHandler.removeCallbacksAndMessages(null);
        UiUtils.setKeepScreenOn(getWindow(), false);
        cancelHintRewardAd();
        TipManager.getInstance().cancelTip();
        hideSpecialHintLottie();
        uiHandler.removeCallbacks(checkSpecialHintRewardAdRunnable);
        savePaintDataAndThumbnail(true);
        stopPaintTiming();
    }

    /**
     * Releases everything tied to the paint page. It runs both when the completion animation
     * starts and again in onDestroy.
     */
    private void internalDestroy() {
        if (paintWorkItem != null) {
            // A download still in progress for this picture is cancelled so its callbacks stop.
            PicDownloader.getInstance().cancelTask(paintWorkItem.getUrl());
        }
        uiHandler.removeCallbacksAndMessages(null);
        removeBannerAds();
        enterInterstitialHandler.removeCallbacksAndMessages(null);
        tryUnRegisterTipReceiver();
        sessionObserver.stop();
        if (buyRemoveAdsReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(buyRemoveAdsReceiver);
        }
        if (adsRemovedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(adsRemovedReceiver);
        }
        if (customSvgImageView != null) {
            customSvgImageView.clear();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("onPause: ");
        // Once the completion view has replaced the paint page, only that view is told about the
        // pause.
        if (showPaintPage) {
            internalPause();
        } else {
            if (completeView != null) {
                completeView.dispatchFinish();
            }
        }
        if (storeViewModel != null) {
            storeViewModel.onPause();
        }
    }

    /**
     * The pic_resume event fires only when returning from an earlier pause, not on the first
     * resume, because paused starts out false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume: ");
        if (showPaintPage) {
            if (paused) {
                logEventToFlurry(source, paintWorkItem, "pic_resume");
            }
            paused = false;
            // The banner logger restarts only when the banner is attached to the container;
            // addBannerAds has done that by this point.
            if (bannerAdView != null && bannerAdView.getParent() != null) {
                bannerAdHandler.removeCallbacksAndMessages(null);
                bannerAdHandler.post(bannerAdShouldShowRunnable);
            }
            UiUtils.setKeepScreenOn(getWindow(), true);
            // While the welcome-back prompt is visible, the countdown, special hint timer and
            // painting timer wait for onWelcomebackGone.
            if (!isWelcombackShowing()) {
                if (isPaintable) {
                    TipManager.getInstance().startCountdown(tipLottieView);
                    startSpecialHintTimer();
                }
                startPaintTiming();
            }
        } else {
            if (completeView != null) {
                completeView.dispatchHidden();
            }
        }
        paintViewModel.onResume();
        if (storeViewModel != null) {
            storeViewModel.onResume(true);
        }
    }

    /**
     * Picks the unpainted path third from the end of the view's current path list, or the first
     * one when fewer than three remain. For example, with five unpainted paths it returns index 2;
     * with two it returns index 0; with none it returns null.
     */
    private SvgDocument.SvgPath findTipPath() {
        if (customSvgImageView.getCurrentPaths() == null) {
            return null;
        }
        List<SvgDocument.SvgPath> sourcePaths = new ArrayList<>();
        for (SvgDocument.SvgPath p : customSvgImageView.getCurrentPaths()) {
            if (!p.isPainted()) {
                sourcePaths.add(p);
            }
        }
        if (sourcePaths.size() == 0) {
            return null;
        } else if (sourcePaths.size() < 3) {
            return sourcePaths.get(0);
        } else {
            return sourcePaths.get(sourcePaths.size() - 3);
        }
    }

    /**
     * Takes the first path of the view's current list. onColorChanged uses it to place the
     * tutorial bubble.
     */
    private SvgDocument.SvgPath findMaxPathToPaint() {
        return customSvgImageView.getCurrentPaths().get(0);
    }

    @Override
    public void onPaint(int colorIndex, String pathId) {
        // Nothing else happens when recordPaintedID returns false for this id.
        if (!paintViewModel.recordPaintedID(pathId)) {
            return;
        }
        HintBubbles.getInstance().hideAllBubbles(this);
        // Refreshes the palette's count for this colour index before checking whether the colour
        // is complete.
        colorRecyclerViewHelper.setColorValue(svg.getFilledCount(colorIndex));
        if (svg.isColorFinished(colorIndex)) {
            onPaintColorFinished();
        }
        if (!PaintPreferences.isFinishPaintColorOnce()) {
            PaintPreferences.setFinishPaintColorOnce(true);
        }
        TipManager.getInstance().startCountdown(tipLottieView);
    }

    /**
     * Batch variant of onPaint for paths filled together, as by the brush or the auto-fill
     * buttons. It does not call onPaintColorFinished, so the palette finish animation is not
     * triggered here.
     */
    @Override
    public void onPaintItems(List<SvgDocument.SvgPath> paths) {
        // The painted count is read once per colour index; further paths of the same colour are
        // still recorded but are otherwise skipped.
        HashMap<Integer, Integer> cache = new HashMap<>();
        // Set by the first finished colour in the batch. The change-colour guide is then offered
        // only if the whole document is not finished.
        boolean toHightlight = false;
        for (SvgDocument.SvgPath path : paths) {
            paintViewModel.recordPaintedID(path.getId());
            int colorIndex = path.getColorIndex();
            if (cache.containsKey(colorIndex)) {
                continue;
            }
            cache.put(colorIndex, svg.getFilledCount(colorIndex));
            if (!toHightlight && svg.isColorFinished(colorIndex)) {
                toHightlight = true;
            }
        }
        colorRecyclerViewHelper.updateValues(cache);
        if (!PaintPreferences.isFinishPaintColorOnce()) {
            PaintPreferences.setFinishPaintColorOnce(true);
        }
        // Completion is checked once, after the whole batch. The controls are hidden at once here,
        // without waiting for a palette animation.
        if (svg.isFinished()) {
            onPaintDocumentFinished();
            hideViewWithDocumentFinish();
        } else if (toHightlight && ChangeColorGuide.isNewVersion() && !ChangeColorGuide.isGuideShown()) {
            showChangeColorGuide();
        }
    }


    /**
     * Progress is saved without a thumbnail on every colour switch. The first switch may show the
     * tutorial bubble; later switches hide the change-colour bubble and may show a change-colour
     * interstitial.
     */
    private void onColorChanged(int color) {
        savePaintDataAndThumbnail(false);
        TipManager.getInstance().setCanShowTip(true);
        ToastHelper.cancelToast();
        customSvgImageView.selectColor(color);
        selectedColor = color;
        if (isFirstChangeColor) {
            // A picture that already has painted paths counts as tutorial done, so the bubble
            // below is skipped.
            if (!PaintPreferences.isFinishPaintColorOnce() && paintDataEntity.getFinishPath() > 0) {
                PaintPreferences.setFinishPaintColorOnce(true);
            }
            // Posted so the view has laid out and its matrices are current before the bubble
            // position is computed.
            customSvgImageView.post(new Runnable() {
                @Override
                public void run() {
                    if (!PaintPreferences.isFinishPaintColorOnce()) {
                        Analytics.logFlurryEvent("p_tutorial_show");
                        SvgDocument.SvgPath maxPath = findMaxPathToPaint();
                        // The path centre is mapped from SVG coordinates through the layer
                        // drawable's matrix, then through the view's draw matrix, to get the
                        // on-screen point for the bubble.
                        Point center1 = new Point(maxPath.getCenterPoint());
                        float[] center2 = new float[2];
                        customSvgImageView.getSvgLayerDrawable().getMatrix()
                                .mapPoints(center2, new float[]{center1.x, center1.y});
                        float[] center3 = new float[2];
                        customSvgImageView.getDrawMatrix().mapPoints(center3, center2);
                        HintBubbles.getInstance().showTapColorBubble(PaintActivity.this, (int) center3[0], (int) center3[1]);
                    }
                }
            });
        } else {
            HintBubbles.getInstance().hideClickChangeColorBubble(this);
            showChangeColorInterstitialIfProper();
        }
        isFirstChangeColor = false;
    }

    /**
     * Tips are disabled until the next colour change re-enables them. If the document is also
     * finished, the second setFinishListener call replaces the guide listener, so only the
     * controls are hidden when the palette reports finish after finishCurrent.
     */
    private void onPaintColorFinished() {
        TipManager.getInstance().setCanShowTip(false);
        if (ChangeColorGuide.isNewVersion() && !ChangeColorGuide.isGuideShown()) {
            colorRecyclerViewHelper.setFinishListener(new ColorPaletteController.OnFinishListener() {
                @Override
                public void onFinish() {
                    colorRecyclerViewHelper.setFinishListener(null);
                    showChangeColorGuide();
                }
            });
        }
        if (svg.isFinished()) {
            onPaintDocumentFinished();
            colorRecyclerViewHelper.setFinishListener(new ColorPaletteController.OnFinishListener() {
                @Override
                public void onFinish() {
                    hideViewWithDocumentFinish();
                }
            });
        }
        colorRecyclerViewHelper.finishCurrent();
    }

    private void onPaintDocumentFinished() {
        // The timer must stop before its total is added below, and isPaintable is cleared
        // afterwards so later timing calls do nothing.
        stopPaintTiming();

        isPaintable = false;

        hideSpecialHintLottie();
        uiHandler.removeCallbacks(checkSpecialHintRewardAdRunnable);

        paintDataEntity.setFinished(true);
        paintDataEntity.setProgress(1.0f);
        paintDataEntity.addDuration(paintDuration);

        Timber.d("onPaintDocumentFinished: paintDuration = " + paintDuration);

        if (paintDataEntity.getImageType() == 0) {
            FirebaseAnalytics.getInstance(this).logEvent("fans_gq", null);
        } else if (paintDataEntity.getImageType() == 1) {
            Analytics.logFlurryEvent("photo_pic_compelet");
        }

        // When the source is not one of the four handled by logEventToFlurry, the banner source
        // and the two recommendation sources get their own positions. Other sources log no
        // pic_complete event here.
        if (!logEventToFlurry(source, paintWorkItem, "pic_complete")) {
            if (source.equals(INTENT_VALUE_SOURCE_BANNER)) {
                Analytics.logFlurryEventPairs("pic_complete", "position", "editor_topcard");
            } else if (source.equals(INTENT_VALUE_SOURCE_EXPAND_RECOMMEND) || source.equals(INTENT_VALUE_SOURCE_SIMILAR_RECOMMEND)) {
                Analytics.logFlurryEventPairs("pic_complete", "position", "recommend");
            }
        }

        ColorFansLogger.logColorFansOnce();
        ColorFansLogger.logColorFans2Once();

        Timber.d("p_art_ source: %s", source);

        // The item is refreshed from the entity so the server completion log carries the final
        // progress and duration.
        paintWorkItem.fillFrom(paintDataEntity);
        ServerBehaviorLogger.logComplete(paintWorkItem);
        if (paintWorkItem.getImageSource() == 2) {
            Analytics.logFlurryEvent("recom_sim_complete");
            ServerBehaviorLogger.logSimilarityComplete(paintWorkItem.getItemId(), paintWorkItem.getImageSourceItemId(), paintWorkItem.getAlgoVersion());
        } else if (paintWorkItem.getImageSource() == 1) {
            Analytics.logFlurryEvent("recom_exp_complete");
        }

        // Back presses are ignored until the reset animation's callback clears this flag.
        isDocumentFinishAnimationShowing = true;
        // After the 1000 ms reset animation, the progress and thumbnail are saved. Coins are added
        // for type 0, or the topic is checked for type 2. Then the completion interstitial runs,
        // and the completion view opens only after the ad closes, fails or is not shown.
        playResetAnimation(new Runnable() {
            @Override
            public void run() {
                isDocumentFinishAnimationShowing = false;
                savePaintDataAndThumbnail(true);
                if (paintDataEntity.getImageType() == 0) {
                    TimeBank.getInstance().add(rewardCoinNumber, "NORMAL");
                } else if (paintDataEntity.getImageType() == 2) {
                    paintViewModel.checkTopicFinish(paintWorkItem.getItemId(), paintWorkItem.getTopicId());
                }
                EventLogger.flush();
                showJumpActivityInterstitial(AdPosition.INTERSTITIAL_COMPLETE, new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        showCompleteView(paintDataEntity.getImageType() == 0);
                    }
                });
            }
        });

        // The first-completion flag is updated immediately, not after the animation.
        tryLogFirstComplete();
    }

    /**
     * Reads the second data file into a string, decrypting with argument 5 for image type 1. On an
     * IOException the bytes read so far are dropped and an empty string is returned.
     * ByteArrayOutputStream.toString uses the platform default charset.
     */
    private String decryptDataToString() {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = new FileInputStream(PaintFiles.getData2File(dataItemId));
            if (paintWorkItem.getImageType() == 1) {
                inputStream = new DecryptingInputStream(inputStream, 5);
            } else {
                inputStream = new StreamWrapper(inputStream);
            }
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
            stringBuilder.append(byteArrayOutputStream.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }

    private void savePaintDataAndThumbnail(boolean saveThumbNail) {
        if (paintDataEntity == null) {
            return;
        }
        // The thumbnail is skipped while the loading overlay is visible, for example during entry
        // loading or while a rewarded ad loads.
        if (saveThumbNail) {
            if (flLoadingView.getVisibility() != View.VISIBLE) {
                saveThumbnail();
            }
        }
        // An entity without progress is reset before it is stored, so an opened but untouched
        // picture saves no partial data.
        if (paintDataEntity.getProgress() <= 0) {
            paintDataEntity.reset();
        }
        paintViewModel.insertOrReplacePaintDataEntity(paintDataEntity);
    }

    private void saveThumbnail() {
        // Renders at half the screen width with the document's aspect ratio. For example, a 1080
        // px screen and ratio 0.75 give 540 × 720. A zero or negative size skips the save.
        int width = UiUtils.getScreenWidth(this) / 2;
        int height = (int) (width / svg.getAspectRatio());
        if (width > 0 && height > 0) {
            BitmapUtils.saveBitmapAndRegister(BitmapUtils.renderToBitmap(svg, width, height), dataItemId);
        }
    }

    /**
     * Touches on the canvas stay disabled after this reset animation, since completion follows it.
     */
    private void playResetAnimation(Runnable r) {
        customSvgImageView.setEnabled(false);
        customSvgImageView.playResetAnimation(1000, r);
    }

    /**
     * Only acts while a normal rewarded-ad poll is pending. It stops the poll, clears the loading
     * flag and hides the spinner overlay.
     */
    private void cancelHintRewardAd() {
        if (checkNormalHintRewardAdRunnable != null) {
            uiHandler.removeCallbacks(checkNormalHintRewardAdRunnable);
            rewardLoading = false;
            checkNormalHintRewardAdRunnable = null;
            hideLoading();
        }
    }

    /**
     * Slides the palette and the ad container down 40 dp while fading them out over 400 ms, and
     * hides the remaining controls. The brush observers are removed so later LiveData changes
     * cannot bring the brush controls back.
     */
    private void hideViewWithDocumentFinish() {
        ObjectAnimator colorRecyclerViewAnim = ObjectAnimator.ofPropertyValuesHolder(
                colorRecyclerView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, UiUtils.dpToPx(40)),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
        );
        ObjectAnimator adContainerAnim = ObjectAnimator.ofPropertyValuesHolder(
                adContainer,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, UiUtils.dpToPx(40)),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
        );

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorRecyclerViewAnim, adContainerAnim);
        animatorSet.setDuration(400);
        animatorSet.start();

        backView.setVisibility(View.INVISIBLE);
        tipLottieView.setVisibility(View.INVISIBLE);
        brushBtnImv.setVisibility(View.INVISIBLE);
        brushNumTxv.setVisibility(View.INVISIBLE);
        dismissPaintBrush();
        paintViewModel.getShowBrushViewLiveData().removeObservers(this);
        paintViewModel.getShowBrushNumLiveData().removeObservers(this);
        paintViewModel.getTriggerNormalBrushAd().removeObservers(this);
    }

    private void showCompleteView(boolean isNormalArt) {
        // Cleared first so onPause, onResume and onBackPressed start routing to the completion
        // view.
        showPaintPage = false;
        if (completeView != null) {
            completeView.bindData(paintWorkItem,
                    paintDataEntity,
                    source,
                    completeViewState,
                    paintDataEntityUpdatedListener,
                    permissionHandler, screenController);
            // Aligns the completion thumbnail with the canvas. The top is the canvas centre minus
            // half the displayed width; for example, centre y 1000 and width 1080 give 460.
            completeView.setThumbnailViewLayoutMarginTop(
                    Math.round(calculateCenterPoint().y - customSvgImageView.getDisplayWidth() / 2f)
            );
            completeView.dispatchHidden();
            completeView.startAnimation(isNormalArt, currentCoinNumber, rewardCoinNumber);
        }
    }

    private boolean isWelcombackShowing() {
        return welcomebackView != null && welcomebackView.isVisible();
    }

    @Override
    public void onViewTap(float x, float y) {
        if (svg == null) {
            return;
        }
        // Tapping when the selected colour is already complete shows a toast, but only when
        // automatic colour switching is off.
        if (svg.isColorFinished(selectedColor)) {
            if (!AutoColorPrefs.isAutoColorEnabled()) {
                showToast(R.string.gvessel_tuseye_toast_no_paintable_path);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preload callback is dropped first so a late ad load cannot touch views being
        // released.
        RewardedAdManager.removePreloadCallback(rewardVideoLoadListener);
        internalDestroy();
        if (completeView != null) {
            completeView.release();
        }
        if (recommendDataCreator != null) {
            recommendDataCreator.release();
        }
    }

    /**
     * Logs the event with a position derived from the source the picture was opened from.
     *
     * @return true if the source was one of list, topic, my photo or me
     */
    public static boolean logEventToFlurry(String source, PaintWorkItem paintWorkItem, String eventName) {
        // For the list source, the position comes from the item's own source. "for_you" maps to
        // "for you" and "daily" to "daily". "editor_choice" keeps "editor_choice". Any other
        // value, including null, maps to "else channel".
        if (source.equals(INTENT_VALUE_SOURCE_LIST)) {
            String position = "editor_choice";
            if (TextUtils.equals("for_you", paintWorkItem.getSource())) {
                position = "for you";
            } else if (TextUtils.equals("daily", paintWorkItem.getSource())) {
                position = "daily";
            } else if (!TextUtils.equals("editor_choice", paintWorkItem.getSource())) {
                position = "else channel";
            }
            Analytics.logFlurryEventPairs(eventName, "position", position);
            return true;
        }
        if (source.equals(INTENT_VALUE_SOURCE_TOPIC)) {
            Analytics.logFlurryEventPairs(eventName, "position", "selection");
            return true;
        }
        if (source.equals(INTENT_VALUE_SOURCE_MY_PHOTO)) {
            Analytics.logFlurryEventPairs(eventName, "position", "myphoto");
            return true;
        }
        if (source.equals(INTENT_VALUE_SOURCE_ME)) {
            Analytics.logFlurryEventPairs(eventName, "position", "myart");
            return true;
        }
        return false;
    }

    /**
     * Only runs while resumed, so the purchase flow never starts from a background state. The
     * loading view is inflated on first use.
     */
    private void buyRemoveAdsViaIAP() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (iapLoadingView == null) {
            iapLoadingView = (IAPLoadingView) iapLoadingViewStub.inflate();
        }
        RemoveAdsPurchase.purchaseRemoveAds(this, iapLoadingView, "store");
    }

    /**
     * Sends the broadcast that buyRemoveAdsReceiver handles, asking for the remove-ads button with
     * the "topcard" position.
     */
    private void buyVIP() {
        Intent intent = new Intent("buy_remove_ads");
        intent.putExtra("buy_remove_ads_position", "topcard");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void initView() {
        rootView = findViewById(R.id.root_view);
        paintPage = findViewById(R.id.paint_page);
        // Sets the special hint entry's vertical position from remote config, using 0.5 when no
        // value is set.
        ConstraintSet paintPageConstraintSet = new ConstraintSet();
        paintPageConstraintSet.clone(paintPage);
        paintPageConstraintSet.setVerticalBias(R.id.special_hint_lottie_view,
                ConfigApi.getFloat(0.5F, "YingYong", "specialhints_position"));
        paintPageConstraintSet.applyTo(paintPage);

        flLoadingView = findViewById(R.id.fl_loading);
        enterLoadingView = findViewById(R.id.iv_enter_loading);
        loadingView = findViewById(R.id.iv_loading);
        ivSettingOptions = findViewById(R.id.iv_setting_options);
        // The picture's thumbnail is shown in the loading view while the data loads or downloads.
        enterLoadingView.loadThumbnail(paintWorkItem.getItemId(), paintWorkItem.getThumbUrl());
        resetScaleImageView = findViewById(R.id.reset_scale_image_view);
        paintSettingView = findViewById(R.id.setting_dialog);
        paintSettingView.setOnPaintSettingChangedListener(new PaintSettingDialog.OnPaintSettingChangedListener() {
            @Override
            public void onChangeColorToggled(boolean enabled) {
                // The palette's enabled state follows the auto-change-colour setting.
                paintViewModel.onAutoSelectColorChanged(enabled);
                if (colorRecyclerViewHelper != null) {
                    colorRecyclerViewHelper.setEnabled(enabled);
                }
            }

            @Override
            public void onColorSelected() {
                customSvgImageView.updateHightlightColor();
            }

            @Override
            public void onVibrateToggled(boolean enabled) {
                paintViewModel.onVibrateChanged(enabled);
            }

            @Override
            public void onPremiumCardClick() {
                buyVIP();
            }

            @Override
            public void onClose() {
                paintViewModel.foldSettingView();
            }
        });
        paintSettingView.setOnAnimatorCallback(new PaintSettingDialog.AnimatorCallback() {
            @Override
            public void onAnimatorEnd() {
                Timber.d("onTransitionEnd is finished");
                // The panel is set to GONE only if it was not reopened while the dismiss animation
                // ran.
                if (!paintSettingView.isShowing()) {
                    paintSettingView.setVisibility(View.GONE);
                    paintViewModel.onDismissSettingDialogAnimatorFinished();
                }
            }
        });
        paintSettingView.setAutoSelectColorState(AutoColorPrefs.isAutoColorEnabled());
        paintSettingView.setVibrateSettingState(VibrationHelper.isVibrationEnabled());
        String removeAdsPrice = RemoveAdsPurchase.getRemoveAdsPrice();
        paintSettingView.setPremiumPrice(removeAdsPrice);
        backView = findViewById(R.id.iv_back);

        tipLottieView = findViewById(R.id.lottie_tip_view);
        tipLottieView.setTipNumber(TipManager.getAvailableTipTimes());

        brushBtnImv = findViewById(R.id.paint_brush_imv);
        brushNumTxv = findViewById(R.id.paint_brush_num_txv);
        addBrushNumTxv = findViewById(R.id.paint_add_brush_txv);
        specialHintLottieView = findViewById(R.id.special_hint_lottie_view);

        // The entry's image assets folder comes from HintConfig.
        specialHintLottieView.setImageAssetsFolder(HintConfig.getHintText());
        specialHintLottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSpecialHintLottie();
                showSpecialHintRewardAd(AdPosition.REWARD_SPECIAL_HINT);
            }
        });

        adContainer = findViewById(R.id.view_ad);

        customSvgImageView = (CustomSvgImageView) findViewById(R.id.svg_imageview);
        customSvgImageView.setPaintListener(this);
        customSvgImageView.setOnSizeChangedListener(new CustomSvgImageView.SizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height, int oldw, int oldh) {
                // calculateCenterPoint depends on the view's height, so the centre is recomputed
                // on every size change.
                customSvgImageView.setCenterPointF(calculateCenterPoint());
            }
        });
        customSvgImageView.setOnScaleChangedListener(new CustomZoomImageView.OnScaleChangedListener() {
            @Override
            public void onScaleChanged(float scale) {
                // The reset button hides when the scale is within 0.05 of 1 and shows only above
                // 1. For example, 1.03 hides it, 1.5 shows it and 0.9 leaves it as it was.
                if (Math.abs(1 - scale) < 0.05f) {
                    resetScaleImageView.setVisibility(View.GONE);
                } else if (scale > 1) {
                    resetScaleImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        completeView = findViewById(R.id.paint_complete_view);
        brushViewStub = findViewById(R.id.paint_brush_view_stub);
        initRecyclerView();
        // Needs colorRecyclerView, so initRecyclerView must run first.
        changeAdsRemovedState();
        rewardhintViewStub = findViewById(R.id.rewardhint_viewstub);
        welcomebackViewStub = findViewById(R.id.welcomeback_viewstub);
        storeDialogViewStub = findViewById(R.id.storedialog_viewstub);
        iapLoadingViewStub = findViewById(R.id.iap_loading_viewstub);
        storePlayGiftpackViewStub = findViewById(R.id.store_play_giftpack_viewstub);
    }

    private void changeAdsRemovedState() {
        // The purchase flag is read before the view model is notified. That first read decides the
        // settings card and the store dialog hide below.
        boolean previousRemovedAds = RemoveAdsPurchase.isRemoveAdsPurchased();
        paintViewModel.onVipStateChange();
        paintSettingView.setCardVisible(!previousRemovedAds);
        // Without the purchase, the palette sits above the ad container using a dimension
        // resource. With it, the container is hidden, the margin falls back to the palette's start
        // padding and any welcome-back prompt is dismissed.
        if (!RemoveAdsPurchase.isRemoveAdsPurchased()) {
            adContainer.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) colorRecyclerView.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.paint_recycler_margin_bottom);
            colorRecyclerView.setLayoutParams(colorRecyclerView.getLayoutParams());
            tipLottieView.setTipNumber(TipManager.getAvailableTipTimes());
        } else {
            adContainer.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) colorRecyclerView.getLayoutParams()).bottomMargin = colorRecyclerView.getPaddingStart();
            colorRecyclerView.setLayoutParams(colorRecyclerView.getLayoutParams());
            tipLottieView.setTipNumber(TipManager.getAvailableTipTimes());
            goneWelcomebackView(false);
        }
        if (previousRemovedAds) {
            hideStoreDialog();
        }
    }

    private PointF calculateCenterPoint() {
        // Centres the canvas in the area between the bottom of the back button and the bottom of
        // the view. For example, a back button ending at y = 200 in a 1800 px tall view gives y =
        // 200 + 800 = 1000.
        final int backViewTop = ViewUtils.getLocationInWindow(backView)[1];
        final int backViewBottom = backViewTop + backView.getHeight();
        float px = customSvgImageView.getWidth() / 2f;
        float py = backViewBottom + (customSvgImageView.getHeight() - backViewBottom) / 2f;
        return new PointF(px, py);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {

            if (R.id.iv_back == v.getId()) {
                showQuitDialog();
            } else if (R.id.lottie_tip_view == v.getId()) {
                clickTip();
            } else if (R.id.reset_scale_image_view == v.getId()) {
                // Both controls stay disabled during the 300 ms reset so repeated taps cannot
                // stack animations.
                resetScaleImageView.setEnabled(false);
                customSvgImageView.setEnabled(false);
                customSvgImageView.playResetAnimation(300, new Runnable() {
                    @Override
                    public void run() {
                        resetScaleImageView.setEnabled(true);
                        customSvgImageView.setEnabled(true);
                    }
                });
            } else if (R.id.iv_setting_options == v.getId()) {
                paintViewModel.openSettingView();
            } else if (R.id.paint_brush_imv == v.getId()) {

                // The brush icon is ignored while the change-colour bubble is showing.
                if (!HintBubbles.getInstance().hasBubble(PaintActivity.this, BubbleView.BubbleType.BUBBLE_CLICK_CHANGE_COLOR)) {
                    paintViewModel.onBrushIconClick();
                }

            } else if (R.id.auto_paint_other == v.getId()) {
                // Debug action. It also resets the tip count to 3 and the brush count to 3. The
                // loop stops before index 0, so the first path of the view's list stays unfilled.
                TipManager.setAvailableTipTimes(3);
                // fill every unpainted path except the largest one
                for (int i = customSvgImageView.getCurrentPaths().size() - 1; i > 0; i--) {
                    SvgDocument.SvgPath p = customSvgImageView.getCurrentPaths().get(i);
                    if (!p.isPainted()) {
                        customSvgImageView.fillPath(p);
                    }
                }
                BrushCounter.setBrushCount(3);
            } else if (R.id.auto_paint_max == v.getId()) {
                // Debug action that resets the tip and brush counts to 3 and fills only the view's
                // first path.
                TipManager.setAvailableTipTimes(3);
                // fill only the largest path
                if (customSvgImageView.getCurrentPaths().size() > 0) {
                    SvgDocument.SvgPath p = customSvgImageView.getCurrentPaths().get(0);
                    if (!p.isPainted()) {
                        customSvgImageView.fillPath(p);
                    }
                }
                BrushCounter.setBrushCount(3);
            } else if (R.id.auto_paint_all == v.getId()) {
                // Debug action that auto-paints the document with ratio 0.99 and then leaves with
                // RESULT_CODE_QUIT.
                paintViewModel.autoPainting(svg, 0.99f);
                backToMainActivity();
            } else if (R.id.show_adinfo == v.getId()) {
                // Debug dialog showing the latest ad info labels held by the two ad managers.
                AlertDialog alertDialog = new AlertDialog.Builder(PaintActivity.this, 0)
                        .setTitle("Latest AdInfo")
                        .setMessage("\u6fc0\u52b1\u5e7f\u544a: \n\r" + RewardedAdManager.nullString + "\n\n\u5168\u5c4f\u5e7f\u544a: \n\r" + InterstitialAdsManager.nullLabel)
                        .create();
                alertDialog.show();
            }
        }
    };

    private void clickTip() {
        TipManager.getInstance().cancelTip();
        boolean isRemoveAds = RemoveAdsPurchase.isRemoveAdsPurchased();
        // Without the remove-ads purchase and with no tips left, the tap leads to a purchase
        // screen instead of a hint. Purchasers never spend tips here.
        if (!isRemoveAds && TipManager.getAvailableTipTimes() <= 0) {
            if (AnalyticsTracker.getInstance().shouldOpenRemoveAdsPage()) {
                ActivityUtils.startActivity(this, new Intent(this, IAPRemoveAdsActivity.class));
            } else {
                showStoreDialogByClickHints();
            }
        } else {
            if (!isRemoveAds) {
                TipManager.getInstance().startCountdown(tipLottieView);
            }
            Timber.d("clickTip --> tip ");
            SvgDocument.SvgPath svgPath = findTipPath();
            // No unpainted path in the current view gives a toast, and no tip is spent.
            if (svgPath == null) {
                showToast(R.string.gvessel_tuseye_toast_no_paintable_path);
            } else {
                Timber.d("clickTip: path = " + svgPath.getId());
                paintDataEntity.incrementHintTimes();
                customSvgImageView.tipPath(svgPath);
                // Only non-purchasers consume a tip, and the counter on the button is refreshed
                // right after.
                if (!isRemoveAds) {
                    TipManager.consumeTip();
                    tipLottieView.setTipNumber(TipManager.getAvailableTipTimes());
                }

                Analytics.logFlurryEvent("p_hints_use");
                Analytics.logFlurryEvent("pic_hint_use");
                FirebaseAnalytics.getInstance(this).logEvent("fans_dj", null);
                ColorFansLogger.logColorFansOnce();

                if (HintBubbles.getInstance().hasBubble(PaintActivity.this, BubbleView.BubbleType.BUBBLE_USETIP)) {
                    HintBubbles.getInstance().hideUseTipBubble(this);
                }
            }
        }
    }

    /**
     * Only these six views use the shared listener. Any other id handled in clickListener needs
     * its own setOnClickListener call.
     */
    private void initClickListener() {
        flLoadingView.setOnClickListener(clickListener);
        ivSettingOptions.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        tipLottieView.setOnClickListener(clickListener);
        resetScaleImageView.setOnClickListener(clickListener);
        brushBtnImv.setOnClickListener(clickListener);
    }

    private void initRecyclerView() {
        colorRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        colorRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Dragging the palette hides the change-colour bubble, which is tied to a palette
                // item.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        HintBubbles.getInstance().hideClickChangeColorBubble(PaintActivity.this);
                    }
                    break;
                }
            }
        });
        colorRecyclerViewHelper = new ColorPaletteController(
                colorRecyclerView, new ColorPaletteController.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                PaintActivity.this.onColorChanged(color);
            }
        }
        );
        // The palette starts in the enabled state given by the auto-change-colour setting.
        colorRecyclerViewHelper.setEnabled(AutoColorPrefs.isAutoColorEnabled());
    }

    private void showChangeColorGuide() {
        if (colorRecyclerViewHelper != null) {
            // Waits 250 ms, scrolls the palette to its first item, then posts again so the scroll
            // has been laid out before the next child view is read. The guide is marked shown only
            // when a view was found, so a miss leaves it eligible later. Exceptions are swallowed.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorRecyclerView.scrollToPosition(0);
                    colorRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                View view = colorRecyclerViewHelper.getNextChildView();
                                if (view != null) {
                                    HintBubbles.getInstance().showClickChangeColorBubble(view);
                                    ChangeColorGuide.markGuideShown();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }, 250);
        }
    }

    /**
     * Static so other code can show a toast at the top of the screen, 80 dp down.
     */
    public static void showToast(int msg) {
        ToastHelper.showResIdWithPosition(msg,
                new ToastHelper.ToastPosition(Gravity.TOP,
                        0, UiUtils.dpToPx(80)));
    }

    /**
     * Reuses the loading overlay with the small spinner instead of the entry view. Painting time
     * stops while it is visible.
     */
    private void showLoading() {
        flLoadingView.setVisibility(View.VISIBLE);
        enterLoadingView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        stopPaintTiming();
    }

    /**
     * Painting time restarts only if the overlay was actually visible, so extra calls do not touch
     * the timer.
     */
    private void hideLoading() {
        if (flLoadingView.getVisibility() == View.VISIBLE) {
            flLoadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
            startPaintTiming();
        }
    }

    private void showEnterLoading(boolean exist) {
        flLoadingView.setVisibility(View.VISIBLE);
        enterLoadingView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // With a local file, or with network for a download, the entry loader restarts. Offline
        // with no file, the failure screen appears at once.
        if (NetworkUtils.isNetworkAvailable() || exist) {
            enterLoadingView.restartLoading(exist);
        } else {
            enterLoadingView.showFailure(retryOnClickListener, backOnClickListener);
        }
        stopPaintTiming();
    }

    private void hideEnterLoading() {
        if (flLoadingView.getVisibility() == View.VISIBLE) {
            // After the entry view's finish animation, the overlay hides and entry-ad polling
            // stops. The entry interstitial is shown once more if it was not yet shown and the
            // screen is not paused. Then the banner is attached and the hint timers start.
            enterLoadingView.finish(new EnterLoadingView.AnimationEndListener() {
                @Override
                public void onFinish() {
                    flLoadingView.setVisibility(View.GONE);
                    if (canDisplayEnterAds()) {
                        enterInterstitialHandler.removeCallbacksAndMessages(null);
                        if (!enterAdsShown && !paused) {
                            InterstitialAdsManager.getInstance().showInterstitial(
                                    isResumePainting ? AdPosition.INTERSTITIAL_RESUME : AdPosition.INTERSTITIAL_BEGIN);
                        }
                    }
                    addBannerAds();
                    if (!paused) {
                        TipManager.getInstance().startCountdown(tipLottieView);
                        startSpecialHintTimer();
                    }
                    // isPaintable must be set before startPaintTiming, which returns early while
                    // it is false.
                    isPaintable = true;
                    startPaintTiming();
                }
            });
        }
    }

    private void showQuitDialog() {
        Timber.d("showQuitDialog: ");
        // Painting time stops while the dialog is open. The dismiss branch restarts it unless the
        // activity is finishing.
        stopPaintTiming();
        QuitDialogView.show(this, dataItemId, new QuitDialogView.QuitDialogListener() {
            @Override
            public void onOptionSelected(int value) {
                Timber.d("showQuitDialog --> onQuit value = " + value);
                switch (value) {
                    // Option 1 saves, then shows the back interstitial and leaves after it. Option
                    // 2 saves and leaves at once. Any other value is a dismiss.
                    case 1: {
                        saveAndLogBeforeQuit();
                        showJumpActivityInterstitial(AdPosition.INTERSTITIAL_BACK, new Runnable() {
                            @Override
                            public void run() {
                                backToMainActivity();
                            }
                        });
                    }
                    break;
                    case 2: {
                        saveAndLogBeforeQuit();
                        backToMainActivity();
                    }
                    break;
                    default: {
                        Timber.d("showQuitDialog --> onDismiss " + isFinishing());
                        if (!isFinishing()) {
                            startPaintTiming();
                        }
                    }
                    break;
                }
            }
        });
    }

    private void saveAndLogBeforeQuit() {
        if (paintDataEntity != null) {
            // The time collected so far is added before saving. onPaintDocumentFinished also adds
            // it on completion.
            paintDataEntity.addDuration(paintDuration);
        }
        Timber.d("showQuitDialog : onQuit paintDuration = " + paintDuration);
        savePaintDataAndThumbnail(true);
        EventLogger.flush();
    }

    @Override
    public void onBackPressed() {
        // The completion view may consume back itself; only if it does not does the normal chain
        // below run.
        if (!showPaintPage) {
            if (completeView.onBackPressed()) {
                return;
            }
        }

        // Back is ignored while a rewarded ad loads, during the finish animation and while the
        // welcome-back prompt is visible.
        if (rewardLoading) {
            return;
        }

        if (isDocumentFinishAnimationShowing) {
            return;
        }

        if (isWelcombackShowing()) {
            return;
        }

        // Otherwise back closes the topmost layer in this order: settings panel, brush view, store
        // dialog. With none open, it asks whether to quit.
        if (paintSettingView != null && paintSettingView.isShowing()) {
            paintViewModel.foldSettingView();
        } else if (paintBrushView != null
                && paintViewModel.getShowBrushViewLiveData().getValue() != null
                && paintViewModel.getShowBrushViewLiveData().getValue()) {
            // A brush with no progress closes outright; one with progress is finished first.
            if (paintBrushView.getProgress() == 0) {
                paintViewModel.onBrushClose();
            } else {
                paintBrushView.finishBrush();
            }
        } else if (storeDialog != null && storeDialog.isShowing()) {
            hideStoreDialog();
        } else {
            showQuitDialog();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path uses the same exit animation.
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (completeView != null) {
            completeView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches on the back button or the ad area, and all touches while the quit dialog is up,
        // bypass the tutorial check.
        if (ViewUtils.isPointInView(backView, ev.getRawX(), ev.getRawY())
                || ViewUtils.isPointInView(adContainer, ev.getRawX(), ev.getRawY())
                || QuitDialogView.isShowing(this)) {
            return super.dispatchTouchEvent(ev);
        }
        if ((ev.getAction() == MotionEvent.ACTION_DOWN)) {
            // While the tap-colour bubble is visible, each ACTION_DOWN is consumed. If it lands
            // outside the palette and the hint button, the first colour is filled.
            if (HintBubbles.getInstance().hasBubble(this, BubbleView.BubbleType.BUBBLE_TAPCOLOR)) {
                if (!ViewUtils.isPointInView(colorRecyclerView, ev.getRawX(), ev.getRawY())
                        && !ViewUtils.isPointInView(tipLottieView, ev.getRawX(), ev.getRawY())) {
                    customSvgImageView.fillFirstColor();
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The action runs when the ad is dismissed or fails to display, or right away when
     * showInterstitialWithListener returns false, so navigation continues without an ad.
     */
    private void showJumpActivityInterstitial(AdPosition adPosition, @NonNull final Runnable action) {
        AdTracker.logAdShouldDisplay(AdPlacement.INTERSTITIAL, adPosition);
        if (!InterstitialAdsManager.getInstance().showInterstitialWithListener(adPosition, new InterstitialAdsManager.InterstitialListener() {
            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialDismissed() {
                action.run();
            }

            @Override
            public void onInterstitialFailed() {
                action.run();
            }

            @Override
            public void onInterstitialClicked() {
            }
        })) {
            action.run();
        }
    }

    /**
     * Besides hiding the dialog, this refreshes the counts and restarts the special hint timer
     * through onStoreDialogDismiss.
     */
    void hideStoreDialog() {
        if (storeDialog != null) {
            storeDialog.hide();
            onStoreDialogDismiss();
        }
    }

    void showStoreDialogByClickHints() {
        showStoreDialog(StoreViewModel.DialogShowType.HINTS);
    }

    void showStoreDialogByClickBrushes() {
        showStoreDialog(StoreViewModel.DialogShowType.BRUSHES);
    }

    /**
     * Purchases or rewards may have changed the brush and tip counts, so both are refreshed before
     * the special hint entry is allowed again.
     */
    private void onStoreDialogDismiss() {
        paintViewModel.refreshBrushNum();
        tipLottieView.setTipNumber(TipManager.getAvailableTipTimes());
        ctrlCanShowSpecialHintLottie(true);
        startSpecialHintTimer();
    }

    /**
     * The dialog is built and storeViewModel is created on first use. The dialog itself is shown
     * by the showDialogLiveData observer, not here.
     */
    private void showStoreDialog(@NonNull StoreViewModel.DialogShowType dialogShowType) {
        if (storeDialog == null) {
            initStoreDialog();
        }
        storeViewModel.showDialog(dialogShowType);

        ctrlCanShowSpecialHintLottie(false);
        cancelSpecialHintTimer();
    }

    private void initStoreDialog() {
        // The callbacks below map dialog buttons to purchases, rewarded ads and the store screen.
        storeDialog = (StoreDialog) storeDialogViewStub.inflate();
        storeDialog.setCallback(new StoreDialog.Callback2() {
            @Override
            public void onPrice1199Click() {
                buyGiftpackViaIAP(ProductSku.BEGINNER_PACK_199);
            }

            @Override
            public void onPlayAdClick(@NonNull StoreViewModel.DialogShowType dialogShowType) {
                // The dialog is hidden before the rewarded ad starts loading, and the ad position
                // is chosen by which tab was open.
                hideStoreDialog();
                if (StoreViewModel.DialogShowType.HINTS == dialogShowType) {
                    loadHintRewardAd(AdPosition.REWARD_NORMAL_HINT);
                } else if (StoreViewModel.DialogShowType.BRUSHES == dialogShowType) {
                    loadHintRewardAd(AdPosition.REWARD_NORMAL_BRUSH);
                }
            }

            @Override
            public void onCoinsClick() {
                ActivityUtils.startActivity(PaintActivity.this, new Intent(PaintActivity.this, StoreActivity.class));
                Analytics.logFlurryEventPairs("store_show", "position", "store_alert");
            }

            @Override
            public void onBuyClick(@NonNull StoreViewModel.DialogShowType dialogShowType) {
                if (storeViewModel == null) {
                    return;
                }
                if (StoreViewModel.DialogShowType.HINTS == dialogShowType) {
                    storeViewModel.buy3Hints();
                } else if (StoreViewModel.DialogShowType.BRUSHES == dialogShowType) {
                    storeViewModel.buy3Brushes();
                }
            }

            @Override
            public void onClose() {
                if (storeViewModel == null) {
                    return;
                }
                // Closing pauses the store view model and then refreshes the counts.
                storeViewModel.onPause();
                onStoreDialogDismiss();
            }

            @Override
            public void onPrice399Click() {
                buyGiftpackViaIAP(ProductSku.BEGINNER_PACK_099);
            }
        });

        subscribeStoreData();
    }

    private void subscribeStoreData() {

        // Scoped to this activity, so onPause and onResume reach the same instance the dialog
        // uses.
        storeViewModel = new ViewModelProvider(PaintActivity.this).get(StoreViewModel.class);

        storeViewModel.getNumberOfCoinsLiveData().observe(PaintActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer coin) {
                if (coin == null) {
                    return;
                }
                storeDialog.setCoinsText(String.valueOf(coin));
            }
        });

        storeViewModel.getGiftpackCountdownLiveData().observe(PaintActivity.this, new Observer<String>() {
            @Override
            public void onChanged(String countDownText) {
                storeDialog.setGiftpackLeftTime(countDownText);
            }
        });

        storeViewModel.getBuyHintsActionLiveData().observe(PaintActivity.this, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(Pair<Integer, Integer> integerIntegerPair) {
                if (integerIntegerPair == null) {
                    return;
                }

                // A first value of -1 opens the full store. Otherwise the coin text is refreshed,
                // the success animation plays, and the dialog hides after 2300 ms.
                if (integerIntegerPair.first == -1) {
                    ActivityUtils.startActivity(PaintActivity.this, new Intent(PaintActivity.this, StoreActivity.class));
                } else {
                    storeDialog.setCoinsText(String.valueOf(TimeBank.getInstance().getValue()));
                    playPurchaseHints("+ " + String.valueOf(integerIntegerPair.first));
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideStoreDialog();
                        }
                    }, 2300L);
                }
            }
        });

        storeViewModel.getBuyBrushesActionLiveData().observe(PaintActivity.this, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(Pair<Integer, Integer> integerIntegerPair) {
                if (integerIntegerPair == null) {
                    return;
                }

                if (integerIntegerPair.first == -1) {
                    ActivityUtils.startActivity(PaintActivity.this, new Intent(PaintActivity.this, StoreActivity.class));
                } else {
                    storeDialog.setCoinsText(String.valueOf(TimeBank.getInstance().getValue()));
                    playPurchaseBrushes("+ " + String.valueOf(integerIntegerPair.first));
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideStoreDialog();
                        }
                    }, 2300L);
                }
            }
        });

        storeViewModel.getShowDialogLiveData().observe(PaintActivity.this, new Observer<StoreViewModel.DialogShowType>() {
            @Override
            public void onChanged(StoreViewModel.DialogShowType dialogShowType) {
                if (dialogShowType == null) {
                    return;
                }
                storeDialog.show(dialogShowType);
            }
        });

        storeViewModel.getRemainNumberLiveData().observe(PaintActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer num) {
                // Null or negative counts are ignored, and the count is only updated while the
                // dialog is visible.
                if (num == null || num < 0) {
                    return;
                }
                if (storeDialog != null && storeDialog.isShowing()) {
                    storeDialog.updatePlayAdCount(num);
                }
            }
        });

        storeViewModel.getAdChargeCountDownLiveData().observe(PaintActivity.this, new Observer<String>() {
            @Override
            public void onChanged(String time) {
                // Empty countdown text is ignored, so the button keeps its last label.
                if (TextUtils.isEmpty(time)) {
                    return;
                }
                if (storeDialog != null && storeDialog.isShowing()) {
                    storeDialog.setDisableButtonText(time);
                }
            }
        });
    }

    private void buyGiftpackViaIAP(@NonNull ProductSku productSku) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (iapLoadingView == null) {
            iapLoadingView = (IAPLoadingView) iapLoadingViewStub.inflate();
        }
        // On success the coins, level and count of the product feed the three success labels. The
        // dialog hides after 2300 ms.
        PurchaseFlow.startPurchase(productSku, this, iapLoadingView, "store_purchase_success",
                "STOREALERT", new PurchaseFlow.PurchaseCallback() {

                    @Override
                    public void onPurchased(@NonNull ProductSku product) {
                        int coins = product.getCoins();
                        int giftpacks = product.getLevel();
                        int brushes = product.getCount();

                        storeDialog.setCoinsText(String.valueOf(TimeBank.getInstance().getValue()));
                        playGiftpack(new String[]{"+ " + coins, "+ " + giftpacks, "+ " + brushes});
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideStoreDialog();

                            }
                        }, 2300L);

                    }

                    @Override
                    public void onFailed() {
                        ToastHelper.showMessage(getString(R.string.gvessel_myphoto_toast_purchase_failed));
                    }
                });
    }

    private void initPlayGiftpackView() {
        storePlayGiftpackView = (StorePlayPurchaseSuccessView) storePlayGiftpackViewStub.inflate();
    }

    /**
     * Expects exactly three labels, which buyGiftpackViaIAP builds from coins, level and count.
     */
    public void playGiftpack(@Size(3) String[] textItems) {
        if (storePlayGiftpackView == null) {
            initPlayGiftpackView();
        }
        storePlayGiftpackView.playAllSuccess(textItems);
    }

    public void playPurchaseHints(@NonNull String t) {
        if (storePlayGiftpackView == null) {
            initPlayGiftpackView();
        }
        storePlayGiftpackView.playHintsSuccess(t);
    }

    public void playPurchaseBrushes(@NonNull String t) {
        if (storePlayGiftpackView == null) {
            initPlayGiftpackView();
        }
        storePlayGiftpackView.playBrushesSuccess(t);
    }

    /**
     * Shows a rewarded ad for a normal hint or brush, polling until one is loaded or the timeout passes.
     */
    private void loadHintRewardAd(@NonNull final AdPosition position) {
        AdTracker.logAdShouldDisplay(AdPlacement.REWARD, position);
        // The special hint entry is hidden so the two reward offers do not overlap.
        hideSpecialHintLottie();
        if (RewardedAdManager.hasReadyAd()) {
            showHintRewardAd(position);
        } else {

            // Offline with no ready ad, only a toast is shown and nothing is preloaded.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastHelper.showResId(R.string.gvessel_common_toast_download_fail);
                return;
            }

            // If preloadAd returns false, nothing is polled and only a toast is shown.
            final boolean loadStart = RewardedAdManager.preloadAd();
            if (loadStart) {
                rewardLoading = true;
                showLoading();
                final long startTime = System.currentTimeMillis();
                checkNormalHintRewardAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (RewardedAdManager.hasReadyAd()) {
                            rewardLoading = false;
                            checkNormalHintRewardAdRunnable = null;
                            showHintRewardAd(position);
                        } else if (System.currentTimeMillis() - startTime >= HINT_REWARD_AD_TIMEOUT) {
                            rewardLoading = false;
                            checkNormalHintRewardAdRunnable = null;
                            hideLoading();
                            if (AdPosition.REWARD_NORMAL_HINT.equals(position)) {
                                TipManager.getInstance().startCountdown(tipLottieView);
                            }

                            startSpecialHintTimer();
                            ToastHelper.showResIdWithPosition(R.string.gvessel_common_toast_rv_load_fail, new ToastHelper.ToastPosition(Gravity.TOP,
                                    0, UiUtils.getScreenHeight(PaintActivity.this) / 3));
                        } else {
                            uiHandler.postDelayed(this, HINT_REWARD_AD_RETRY_DELAY);
                        }
                    }
                };
                uiHandler.postDelayed(checkNormalHintRewardAdRunnable, HINT_REWARD_AD_RETRY_DELAY);
            } else {
                ToastHelper.showResId(R.string.gvessel_common_toast_rv_load_fail);
            }
        }
    }

    private void showHintRewardAd(@NonNull final AdPosition position) {
        // Painting time stops for the ad. The close callback does not restart it; hideLoading,
        // onDisplayed, restarts it instead.
        stopPaintTiming();
        RewardedAdManager.showRewardedAd(position, new RewardedAdManager.RewardedCallback() {

            private boolean rewarded = false;

            @Override
            public void onAdDisplayed() {
                AdTracker.logAdDisplay(AdPlacement.REWARD, position);
                hideLoading();
            }

            @Override
            public void onRewardedVideoCompleted() {
                rewarded = true;
            }

            @Override
            public void onAdClicked() {
                AdTracker.logAdClick(AdPlacement.REWARD, position);
            }

            @Override
            public void onRewardedVideoClosed() {
                // A completed hint ad adds one normal tip. A completed brush ad plays the reward
                // animation and grants one brush when it ends.
                if (AdPosition.REWARD_NORMAL_HINT.equals(position)) {
                    if (rewarded) {
                        Analytics.logFlurryEventPairs("p_hints_buy", "type", "normal");
                        TipManager.addNormalTip(1);
                        tipLottieView.prepareAnimation(1).start();
                    }
                } else if (AdPosition.REWARD_NORMAL_BRUSH.equals(position)) {

                    if (rewarded) {
                        playRewardBrushAnimation(new RewardHintView.OnHintAnimationEndListener() {
                            @Override
                            public void onHintEnd() {
                                if (isDestroyed()) {
                                    return;
                                }
                                paintViewModel.onRewardHintViewHiding();
                                paintViewModel.onBrushReward(1);

                                addBrushNumTxv.playAddNumberAnimator(1);

                            }
                        });
                    }
                }

                // In this class this method is reached only from the store dialog's buttons, so
                // storeViewModel already exists here.
                if (rewarded) {
                    storeViewModel.onADRewarded();
                }

                if (!paused) {
                    TipManager.getInstance().startCountdown(tipLottieView);
                }
                startSpecialHintTimer();
            }

            @Override
            public void onAdDisplayFailed() {

            }

        });
    }

    /**
     * Brush reward version. It passes no tip view and loads the brush animation resource;
     * playRewardHintAnimaton passes tipLottieView and the hint resource.
     */
    void playRewardBrushAnimation(RewardHintView.OnHintAnimationEndListener callback) {
        paintViewModel.onRewardHintViewShowing();
        if (rewardHintView == null) {
            initRewardHintView();
        }
        rewardHintView.setTipAnimationView(null);
        rewardHintView.resetBrushLottieResource();
        rewardHintView.setCallback(callback);
        rewardHintView.playAddHintAnimation();
    }

    void playRewardHintAnimaton(RewardHintView.OnHintAnimationEndListener callback) {
        paintViewModel.onRewardHintViewShowing();
        if (rewardHintView == null) {
            initRewardHintView();
        }
        rewardHintView.setTipAnimationView(tipLottieView);
        rewardHintView.resetHintLottieResource();
        rewardHintView.setCallback(callback);
        rewardHintView.playAddHintAnimation();
    }

    private void initRewardHintView() {
        // The inflated view has a different id from the stub, so it is looked up afterwards. It is
        // made focusable so it can take focus.
        rewardhintViewStub.inflate();
        rewardHintView = findViewById(R.id.rewardhint_viewstub_inflaid);
        rewardHintView.setFocusable(true);
        rewardHintView.setFocusableInTouchMode(true);
    }

    private void initWelcomebackView() {
        welcomebackViewStub.inflate();
        welcomebackView = findViewById(R.id.welcomeback_viewstub_inflaid);
        welcomebackView.setFocusable(true);
        welcomebackView.setFocusableInTouchMode(true);
        welcomebackView.setCallback(new WelcomebackView.ActionCallback() {
            @Override
            public void onGetIt() {
                // The value returned by showSpecialHintRewardAd is passed on. When it is true,
                // onWelcomebackGone skips restarting timing and timers, and the ad's close
                // callback restarts them instead.
                boolean showFailed = showSpecialHintRewardAd(AdPosition.REWARD_ONRESUME_HINT);
                goneWelcomebackView(showFailed);
            }

            @Override
            public void onLoseIt() {

                // Declining still runs the full resume path.
                paintViewModel.onRewardAdsLosted();

                onWelcomebackGone(true);
            }
        });
        // Lets the prompt follow the activity lifecycle.
        getLifecycle().addObserver(welcomebackView);
    }

    void showWelcomebackView() {
        if (welcomebackView == null) {
            initWelcomebackView();
        }
        // An already visible prompt only re-notifies the view model.
        if (welcomebackView.isVisible()) {
            paintViewModel.onWelcomebackShowing();
            return;
        }
        if (!canShowWelcomeback()) {
            return;
        }

        // An open store dialog is hidden first so the two overlays never show together.
        if (storeDialog != null && storeDialog.isShowing()) {
            hideStoreDialog();
        }

        paintViewModel.onWelcomebackShowing();
        welcomebackView.playWelcomebackAnimation();
        lastWelcomebackShowTime = System.currentTimeMillis();

        // The special hint entry and its timer stay off while the prompt is up.
        ctrlCanShowSpecialHintLottie(false);

        cancelSpecialHintTimer();
    }

    void goneWelcomebackView(boolean showFailed) {
        if (welcomebackView == null) {
            return;
        }
        welcomebackView.resetAndGone();
        onWelcomebackGone(!showFailed);
    }

    private void onWelcomebackGone(boolean needResume) {
        lastWelcomebackShowTime = System.currentTimeMillis();

        if (needResume) {
            startPaintTiming();
            if (isPaintable) {
                TipManager.getInstance().startCountdown(tipLottieView);

                ctrlCanShowSpecialHintLottie(true);

                startSpecialHintTimer();
            }
        }

    }

    /**
     * All conditions must hold: canvas paintable, no reward-ad poll, a ready ad, no quit dialog,
     * tutorial done, and more than 10 s since the last show or hide. For example, a prompt hidden
     * 8 s ago blocks a new one.
     */
    private boolean canShowWelcomeback() {
        return isPaintable
                && !rewardLoading
                && RewardedAdManager.hasReadyAd()
                && !QuitDialogView.isShowing(this)
                && PaintPreferences.isFinishPaintColorOnce()
                && (System.currentTimeMillis() - lastWelcomebackShowTime > CONTINUE_CYCLE_TIME);
    }

    private void tryLogFirstComplete() {
        // The stored value defaults to true, so only the first completion ever writes false.
        if (!KeyValueStore.getInstance().getBoolean(PREF_KEY_FIRST_PAINT_COMPLETED, true)) {
            Timber.d("tryLogFirstComplete, but not first complete");
            return;
        }
        KeyValueStore.getInstance().putBoolean(PREF_KEY_FIRST_PAINT_COMPLETED, false);
    }

    void ctrlCanShowSpecialHintLottie(boolean canshow) {
        this.canShowSpecialHintLottie = canshow;
    }

    void startSpecialHintTimer() {
        // Cancelling first leaves at most one pending check. Remove-ads purchasers are never
        // scheduled.
        cancelSpecialHintTimer();

        if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
            return;
        }

        uiHandler.postDelayed(checkSpecialHintRewardAdRunnable, SPECIAL_HINT_REWARD_AD_DELAY);
    }

    void cancelSpecialHintTimer() {
        // The preload callback is detached too, so a load finishing after cancellation does not
        // show the entry.
        RewardedAdManager.removePreloadCallback(rewardVideoLoadListener);

        uiHandler.removeCallbacks(checkSpecialHintRewardAdRunnable);
    }

    private void showSpecialHintLottie() {
        // While blocked, the entry is not shown and the check is simply scheduled again 30 s
        // later.
        if (!canShowSpecialHintLottie) {
            startSpecialHintTimer();
            return;
        }
        // Listeners are cleared before adding new ones, so repeated shows do not stack callbacks.
        specialHintLottieView.removeAllUpdateListeners();
        specialHintLottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private final float specialHintFactorA = 348.0F;
            private final float specialHintFactorB = 30.0F;
            private final float specialHintFactorC = 330.0F;

            // the entry is clickable only between these animation progress values
            private final float minAlpha = 0.0862069F;
            private final float maxAlpha = 0.94827586F;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                if (animator.getAnimatedValue() == null) {
                    return;
                }
                float value = (Float) animator.getAnimatedValue();
                // The entry is tappable only while the animated progress is inside the window. For
                // example, 0.5 enables it and 0.95 disables it.
                specialHintLottieView.setEnabled(value >= minAlpha && value <= maxAlpha);
            }
        });
        specialHintLottieView.removeAllAnimatorListeners();
        specialHintLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                specialHintLottieView.setEnabled(false);
                specialHintLottieView.setVisibility(View.INVISIBLE);
                // A natural end schedules the next offer; a cancel only hides the entry.
                startSpecialHintTimer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                specialHintLottieView.setEnabled(false);
                specialHintLottieView.setVisibility(View.INVISIBLE);
            }
        });
        // Disabled before playback so the entry cannot be tapped until progress passes the lower
        // bound.
        specialHintLottieView.setEnabled(false);
        specialHintLottieView.setVisibility(View.VISIBLE);
        specialHintLottieView.playAnimation();
    }

    void hideSpecialHintLottie() {
        if (specialHintLottieView == null) {
            return;
        }
        specialHintLottieView.cancelAnimation();
        specialHintLottieView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the value from RewardedAdManager.showRewardedAd. Painting time and the tip countdown
     * stop before the ad.
     */
    private boolean showSpecialHintRewardAd(AdPosition adPosition) {
        AdTracker.logAdShouldDisplay(AdPlacement.REWARD, adPosition);
        stopPaintTiming();
        TipManager.getInstance().cancelTip();

        return RewardedAdManager.showRewardedAd(adPosition, new RewardedAdManager.RewardedCallback() {

            private boolean rewarded = false;

            @Override
            public void onAdDisplayed() {
                paintViewModel.onRewardVideoStarted();
                AdTracker.logAdDisplay(AdPlacement.REWARD, adPosition);
            }

            @Override
            public void onRewardedVideoCompleted() {
                rewarded = true;
                paintViewModel.onRewardHintViewShowing();
            }

            @Override
            public void onAdClicked() {
                AdTracker.logAdClick(AdPlacement.REWARD, adPosition);
            }

            @Override
            public void onRewardedVideoClosed() {
                if (!paused) {
                    TipManager.getInstance().startCountdown(tipLottieView);
                }
                if (rewarded) {

                    // The welcome-back and special positions each add HintConfig's threshold as
                    // tips of their own kind. Either way the hint animation then plays and
                    // re-enables the entry when it ends.
                    if (AdPosition.REWARD_ONRESUME_HINT.equals(adPosition)) {
                        TipManager.addWelcomeBackTip(HintConfig.getHintThreshold());
                    } else if (AdPosition.REWARD_SPECIAL_HINT.equals(adPosition)) {
                        TipManager.addSpecialTip(HintConfig.getHintThreshold());
                    }

                    Analytics.logFlurryEventPairs("p_hints_buy", "type", "special");
                    playRewardHintAnimaton(new RewardHintView.OnHintAnimationEndListener() {
                        @Override
                        public void onHintEnd() {
                            if (isDestroyed()) {
                                return;
                            }
                            paintViewModel.onRewardHintViewHiding();
                            ctrlCanShowSpecialHintLottie(true);
                            startSpecialHintTimer();
                        }
                    });
                } else {
                    ctrlCanShowSpecialHintLottie(true);
                    startSpecialHintTimer();
                }
                // Painting time restarts on close whether or not a reward was earned.
                startPaintTiming();
            }

            @Override
            public void onAdDisplayFailed() {

            }

        });
    }

    /**
     * Does nothing while paused or before the canvas is paintable. If timing is already running,
     * the elapsed time is added first, so a repeated call loses nothing. For example, starting at
     * t = 0 and again at t = 5000 adds 5000 ms and restarts from 5000.
     */
    private void startPaintTiming() {
        Timber.d("startPaintTiming: isPaintable = " + isPaintable);
        if (paused) {
            return;
        }
        if (!isPaintable) {
            return;
        }
        if (paintTimingStarted) {
            paintDuration += (System.currentTimeMillis() - startPaintTime);
        }
        startPaintTime = System.currentTimeMillis();
        paintTimingStarted = true;
    }

    private void stopPaintTiming() {
        Timber.d("stopPaintTiming: isPaintable = " + isPaintable);
        // Once the document is finished, isPaintable is false, so no more time is added.
        if (!isPaintable) {
            return;
        }
        if (paintTimingStarted) {
            paintDuration += (System.currentTimeMillis() - startPaintTime);
        }
        paintTimingStarted = false;
    }

    private void startParseData() {
        // The presence of the first data file decides between parsing at once and downloading
        // first.
        svgFileExist = PaintFiles.getData1File(paintWorkItem.getItemId()).exists();
        if (svgFileExist) {
            showEnterLoading(true);
            getPaintRecordData();
        } else {
            doWhenBeginOrResume();
            showEnterLoading(false);
            // Download callbacks update the loading view. onFinished ignores a destroyed activity.
            // On success the final progress animation runs and parsing starts; on failure the task
            // is cancelled and the retry/back screen appears.
            PicDownloader.getInstance().enqueueTask(paintWorkItem, new PicDownloader.DownloadCallback() {
                @Override
                public void onStatus(int length) {
                    Timber.i("onStart, code:%s", length);

                }

                @Override
                public void onError() {
                    Timber.i("onConnectTimeout");
                    enterLoadingView.showFailure(retryOnClickListener, backOnClickListener);

                }

                @Override
                public void onProgress(float p) {
                    enterLoadingView.setDownloadProgress(p);

                }

                @Override
                public void onFinished(boolean success) {
                    if (isDestroyed()) return;
                    Timber.i("onFinished, success:%s", success);
                    if (success) {
                        Analytics.logFlurryEventPairs("pic_svg_request", "result", "success");
                        enterLoadingView.startFinalProgress();
                        getPaintRecordData();
                    } else {
                        PicDownloader.getInstance().cancelTask(paintWorkItem.getUrl());
                        enterLoadingView.showFailure(retryOnClickListener, backOnClickListener);
                    }
                }
            });
        }
    }

    /**
     * Registers only while the use-tip guide has not been shown, and records that it did so for
     * the matching unregister.
     */
    private void tryRegisterTipReceiver() {
        if (!PaintPreferences.isUseTipGuideShown()) {
            registerTipSuccess = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(clickTipReceiver, new IntentFilter("action_tip"));
        }
    }

    private void tryUnRegisterTipReceiver() {
        if (registerTipSuccess) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(clickTipReceiver);
            registerTipSuccess = false;
        }
    }

    private void showBrushView() {
        // Inflated on first use. It gets the SVG's base rectangle so its strokes can be mapped
        // back to the document.
        if (paintBrushView == null) {
            brushViewStub.inflate();
            paintBrushView = (PaintBrushView) findViewById(R.id.paint_brush_view_layout);
            paintBrushView.setSvgViewBox(customSvgImageView.getBaseRectF());
            paintBrushView.setBrushCompleteListener(new PaintBrushView.BrushCompleteListener() {
                @Override
                public void onPointsUpdated(@NonNull List<PointF> points) {
                    paintBrushPath(points);
                }

                @Override
                public void onBrushCancelled() {
                    paintViewModel.onBrushClose();
                }
            });
        }
        paintBrushView.show();
        // The highlight is hidden and the zoom reset over 300 ms while the brush is open.
        customSvgImageView.hideHightlightColor();
        customSvgImageView.playResetAnimation(300, null);
    }

    private void paintBrushPath(List<PointF> list) {

        // An empty stroke is ignored and does not consume a brush.
        if (list.isEmpty()) {
            return;
        }

        List<Point> viewPoints = new ArrayList<>();

        // Each brush point is mapped through the canvas and truncated to integer pixels. Paths hit
        // by these points among the palette colours are then filled in one batch, which reaches
        // onPaintItems.
        for (PointF pointF : list) {
            float[] viewPoint = customSvgImageView.mapPoint(new float[]{pointF.x, pointF.y});
            Point p = new Point((int) viewPoint[0], (int) viewPoint[1]);
            viewPoints.add(p);
        }

        List<SvgDocument.SvgPath> svgPaths = BrushGeometry.findHitItems(svg, viewPoints, paintColorList);

        customSvgImageView.fillPaths(svgPaths);

        // One brush is consumed per non-empty stroke, even if no path was hit.
        paintViewModel.onBrushConsume();

    }

    /**
     * Does nothing if the brush view was never inflated. Otherwise it restores the colour
     * highlight and hides the brush.
     */
    private void dismissPaintBrush() {
        if (paintBrushView != null) {
            customSvgImageView.showHightlightColor();
            paintBrushView.dismiss();
        }
    }

    private void showChangeColorInterstitialIfProper() {
        // Disabled unless remote config enables it. The interval defaults to 60 seconds, which is
        // 60000 ms.
        if (!ConfigApi.getBoolean(false,
                "Application",
                "Painting",
                "ChangeColorInterstitial",
                "Enable")) {
            return;
        }
        // Once entry ads are no longer allowed, the first colour change only stamps the time, so
        // the first ad waits a full interval. For example, the first change at t shows nothing, a
        // change at t + 30 s shows nothing, and one at t + 61 s tries an ad.
        if (lastChangeColorAdTime < 0 && !canDisplayEnterAds()) {
            lastChangeColorAdTime = System.currentTimeMillis();
            return;
        }
        long interval = ConfigApi.getInt(60,
                "Application",
                "Painting",
                "ChangeColorInterstitial",
                "Interval") * 1000;
        if (lastChangeColorAdTime < 0 || System.currentTimeMillis() - lastChangeColorAdTime >= interval) {
            AdPosition adPosition = AdPosition.INTERSTITIAL_CHANGE_COLOR;
            AdTracker.logAdShouldDisplay(AdPlacement.INTERSTITIAL, adPosition);
            // The timestamp moves only when an ad was actually shown, so a failed attempt is
            // retried on the next colour change.
            if (InterstitialAdsManager.getInstance().showInterstitial(adPosition)) {
                lastChangeColorAdTime = System.currentTimeMillis();
            }
        }
    }
}
