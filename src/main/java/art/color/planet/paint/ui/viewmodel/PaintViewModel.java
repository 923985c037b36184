/*
 * Holds the paint screen's UI state: a welcome-back overlay, the settings panel animation, the
 * brush picker and counter, and the paint being colored. Welcome-back takes two steps.
 * onSessionStart checks a cooldown, the foreground activity, open overlays and ad availability,
 * closes settings and the brush picker, and sets a pending flag that onResume turns into a show.
 * buildPaintData loads or creates the paint entity kept in mPaintDataEntity, which
 * recordPaintedID, autoPainting and onBrushConsume then change, so it must run first.
 * checkTopicFinish scans a topic's paints on the disk executor and logs a completion when every
 * one is done.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.ad.RewardedAdManager;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.RecommendDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.AutoColorPrefs;
import art.color.planet.paint.utils.VibrationHelper;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;
import com.calvara.app.tracking.AnalyticsTracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class PaintViewModel extends BaseViewModel {

    /**
     * Values carried by welcomebackViewLiveData, which starts at WELCOME_BACK_GONE.
     */
    public static final Integer WELCOME_BACK_DISPLAY = 32;
    public static final Integer WELCOME_BACK_GONE = 33;
    /**
     * Commands posted to settingViewAnimationLiveData to open, fold or fully close the settings
     * panel.
     */
    public static final int SettingView_Open = 64;
    public static final int SettingView_Fold = 65;
    public static final int SettingView_Shutdown = 66;

    /**
     * Cooldown in milliseconds: onSessionStart does nothing within 10 seconds of the last show or
     * hide.
     */
    private static final int SHOW_WELCOMEBACK_INTERVAL_TIME = 10000;

    /**
     * Together with isWelcomebackShowing, blocks a new welcome-back while either overlay is up.
     */
    private boolean isRewardHintViewShowing = false;
    private boolean isWelcomebackShowing    = false;
    /**
     * Stamped when the overlay is shown and when a visible one is hidden, so the cooldown counts
     * from the later event.
     */
    private long latestWelcomebackShowTime;
    /**
     * Set by onSessionStart and consumed by onResume, so the overlay appears only once the screen
     * is resumed.
     */
    private boolean shouldShowWelcomeback = false;

    MutableLiveData<Integer> welcomebackViewLiveData;
    private MutableLiveData<String> showBrushNumLiveData;
    private MutableLiveData<Boolean> showBrushViewLiveData;


    private final TopicRepository topicDataRepository;
    private PaintDataEntity mPaintDataEntity;
    MutableLiveData<Integer> settingViewAnimationLiveData;

    /**
     * Open state of the settings panel; used to close it before welcome-back and to decide whether
     * a vibration toggle vibrates.
     */
    private boolean isSettingViewShowing = false;

    /**
     * One-shot event set to 1 and then straight back to null, so observers should ignore null
     * values.
     */
    private MutableLiveData<Integer> triggerNormalBrushAd;

    public PaintViewModel(@NonNull Application application, PaintRepository dataRepository) {
        super(application, dataRepository);
        initLiveData();
        // The application must be an OilApplication, or this cast throws ClassCastException.
        topicDataRepository = (((OilApplication)application).getTopicRepository());
    }

    private void initLiveData(){
        // Starting at GONE lets goneWelcomeback skip restamping the time when nothing was ever
        // shown.
        welcomebackViewLiveData = new MutableLiveData<>(WELCOME_BACK_GONE);
        settingViewAnimationLiveData = new MutableLiveData<>();
        showBrushViewLiveData = new MutableLiveData<>();
        showBrushNumLiveData = new MutableLiveData<>();
        triggerNormalBrushAd = new MutableLiveData<>();
    }

    @WorkerThread
    public TopicDataEntity getTopicDataEntity(String topicId) {
        return topicDataRepository.loadTopic(topicId);
    }

    public LiveData<Integer> getWelcomebackViewLiveData() {
        return welcomebackViewLiveData;
    }

    /**
     * A null top activity counts as not at front, and the exact class comparison means a subclass
     * of PaintActivity also counts as not at front.
     */
    private boolean isPaintActivityNotAtFront() {
        Activity act = AdsManager.getTopActivity(false);
        if (act == null) {
            return true;
        }

        return !PaintActivity.class.equals(act.getClass());
    }

    private boolean canShowWelcomebackFullScreenView() {
        //界面不处于Paint Activity
        if (isPaintActivityNotAtFront()) {
            return false;
        }

        if (isRewardHintViewShowing || isWelcomebackShowing) {
            return false;
        }
        return true;
    }

    public void onRewardHintViewShowing() {
        Timber.d("onRewardHintViewShowing");
        isRewardHintViewShowing = true;
    }

    public void onRewardHintViewHiding() {
        Timber.d("onRewardHintViewHiding");
        isRewardHintViewShowing = false;
    }

    public void onWelcomebackShowing() {
        isWelcomebackShowing = true;
    }

    private void goneWelcomeback() {
        isWelcomebackShowing = false;

        // Only a visible overlay is hidden and restamped; setValue means this must run on the main
        // thread.
        if (!Objects.equals(welcomebackViewLiveData.getValue(), WELCOME_BACK_GONE)) {
            Timber.d("-");
            welcomebackViewLiveData.setValue(WELCOME_BACK_GONE);
            latestWelcomebackShowTime = System.currentTimeMillis();
        }
    }

    private void showWelcomeback() {
        Timber.d("-");
        // postValue lets this run from any thread, and the value is delivered on a later main-loop
        // pass.
        welcomebackViewLiveData.postValue(WELCOME_BACK_DISPLAY);
        latestWelcomebackShowTime = System.currentTimeMillis();
    }

    public void onDestory() {
        Timber.d("-");
        // Hides the overlay first, then clears every overlay flag so a recreated screen starts
        // with nothing marked as showing.
        goneWelcomeback();

        settingViewAnimationLiveData.setValue(SettingView_Shutdown);

        isWelcomebackShowing = false;
        isRewardHintViewShowing = false;
        isSettingViewShowing = false;
    }

    public void onSessionStart() {
        // Example: shown at time t, a session starting at t+9000 ms returns here, while one at
        // t+10001 ms goes on.
        if (System.currentTimeMillis() - latestWelcomebackShowTime <= SHOW_WELCOMEBACK_INTERVAL_TIME) {
            return;
        }

        //判断是否能显示全屏View
        if (!canShowWelcomebackFullScreenView() || !RewardedAdManager.hasReadyAd()) {
            return;
        }

        //关闭设置view
        if (isSettingViewShowing) {
            stopSettingView();
        }
        //关闭选刷子页面
        if (showBrushViewLiveData.getValue() != null && showBrushViewLiveData.getValue()) {
            showBrushViewLiveData.setValue(false);
        }
        // Nothing is shown yet; onResume displays the overlay.
        shouldShowWelcomeback = true;
    }

    /**
     * Hides the overlay and, if it was visible, restarts the cooldown.
     */
    public void onRewardAdsLosted() {
        goneWelcomeback();
    }

    public void onResume() {
        // The brush label is refreshed on every resume, before the pending welcome-back check.
        refreshBrushNum();

        Timber.d("shouldShowWelcomeback: %s", shouldShowWelcomeback);
        if (shouldShowWelcomeback) {
            // Cleared before showing, so each onSessionStart produces at most one display.
            shouldShowWelcomeback = false;
            showWelcomeback();
        }
    }

    public void onRewardVideoStarted() {
        goneWelcomeback();
    }

    public void onSessionEnd() {
        Timber.d("-");
    }

    public void checkTopicFinish(String scene, String topicId) {
        // Returns silently on an empty id; on the disk thread it also stops for a missing topic or
        // any paint that is not finished.
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        OilApplication.getAppExecutors().diskIO().execute(() -> {
            TopicDataEntity topicDataEntity = getTopicDataEntity(topicId);
            if (topicDataEntity == null) {
                return;
            }
            int thumbIndex = 0;
            // Picks a thumbnail by user token modulo the thumbnail count, e.g. token 7 with 3
            // thumbnails gives index 1; it stays 0 when there are none.
            if (topicDataEntity.getThumbUrls() != null && !topicDataEntity.getThumbUrls().isEmpty()) {
                thumbIndex = ConfigApi.getUserToken() % topicDataEntity.getThumbUrls().size();
            }
            final int thumbIndex0 = thumbIndex;
            int price = topicDataEntity.getPrice();
            int imgCount = topicDataEntity.getImgCount();
            List<TopicDetail> dataList = topicDataEntity.getTopicDetailDataList();

            // Every paint must be in the database with progress of at least 1.0; the first one
            // that fails ends the check without logging.
            for (TopicDetail topicDetail : dataList) {
                PaintDataEntity entity = getPaintDataEntityFromDB(topicDetail.id);
                if (entity == null || entity.getProgress() < 1.0f) {
                    return;
                }
            }

            // Nothing here records that the completion was logged, so every call that passes the
            // check logs again.
            OilApplication.getAppExecutors().mainThread().execute(() -> {
                ServerBehaviorLogger.logTopicComplete(
                        topicId,
                        thumbIndex0,
                        price,
                        imgCount);
            });
        });

    }


    @WorkerThread
    public PaintDataEntity getPaintDataEntityFromDB(String paintId) {
        return mDataRepository.getPaintById(paintId);
    }

    @WorkerThread
    public PaintDataEntity buildPaintData(@NonNull PaintWorkItem paintWorkItem) {
        // Saved progress takes priority; a fresh entity from the work item is used only when the
        // database has none, and either becomes the current paint.
        mPaintDataEntity = getPaintDataEntityFromDB(paintWorkItem.getItemId());
        if (mPaintDataEntity == null) {
            mPaintDataEntity = paintWorkItem.toEntity();
        }
        return mPaintDataEntity;
    }


    /**
     * Returns true only for a new id, after adding it, counting it and recomputing progress; it
     * returns false when no paint is loaded or the id is already present. Nothing is persisted
     * here.
     */
    public boolean recordPaintedID(@NonNull String svgID) {
        if (mPaintDataEntity == null) {
            return false;
        }

        if (mPaintDataEntity.getPaintData().contains(svgID)) {
            return false;
        }

        mPaintDataEntity.addPaintData(svgID);
        mPaintDataEntity.incrementFinishPath();
        mPaintDataEntity.updateProgress();
        return true;
    }

    public PaintRepository getDataRepository() {
        return mDataRepository;
    }

    /**
     * Writes through the repository on the caller's thread.
     */
    public void insertOrReplacePaintDataEntity(PaintDataEntity paintData) {
        mDataRepository.upsertPaint(paintData);
    }

    //region 读取推荐item
    @WorkerThread
    public List<RecommendDataEntity> queryOrderedRecommendData() {
        return mDataRepository.getRankedRecommendations();
    }

    @WorkerThread
    public List<RecommendDataEntity> queryNewRecommendData() {
        return mDataRepository.getPagedRecommendations();
    }

    @WorkerThread
    public void insertOrReplace(RecommendDataEntity topicItemStateEntity) {
        mDataRepository.insertRecommendation(topicItemStateEntity);
    }

    public void onAutoSelectColorChanged(boolean enable) {
        // The preference is saved either way, but the analytics event fires only when the option
        // is turned on.
        AutoColorPrefs.setAutoColorEnabled(enable);

        if (enable) {
            Analytics.logFlurryEvent("autochange_open");
        }
    }

    public void onVibrateChanged(boolean enable) {
        VibrationHelper.setVibrationEnabled(enable);
        if (isSettingViewShowing) {
            // The test vibration fires only while the settings panel is open.
            VibrationHelper.vibrate(50);
        }
    }

    /**
     * Rebuilds the painted set from empty to cover a fraction of the paths, then saves it.
     * Example: 10 total paths and percent 0.35 give a target of 3, and paths are added in group
     * order until the finished count passes 3.
     */
    public void autoPainting(@NonNull SvgDocument svgDocument,
                             @FloatRange(from = 0.0, to = 1.0) float percent) {
        if (mPaintDataEntity == null || mPaintDataEntity.getPaintData() == null) {
            return;
        }
        // floor rounds down, so percent 1.0 targets exactly the total path count.
        int targetFullPath = (int) Math.floor(percent * mPaintDataEntity.getTotalPath());
        mPaintDataEntity.getPaintData().clear();
        mPaintDataEntity.setFinishPath(0);

        outer:
        for (int i = 0; i < svgDocument.getPathGroups().size(); i++) {
            List<SvgDocument.SvgPath> groupPath = svgDocument.getPathGroups().valueAt(i);
            for (SvgDocument.SvgPath path : groupPath) {
                mPaintDataEntity.addPaintData(path.getSvgId());
                mPaintDataEntity.incrementFinishPath();
                if (mPaintDataEntity.getFinishPath() > targetFullPath) {
                    break outer;
                }
            }
        }
        // Progress is recomputed from the new count before the entity is saved.
        mPaintDataEntity.updateProgress();
        insertOrReplacePaintDataEntity(mPaintDataEntity);
    }

    public void foldSettingView() {
        // postValue makes this callable off the main thread; the flag changes immediately even
        // though the command arrives later.
        settingViewAnimationLiveData.postValue(SettingView_Fold);
        isSettingViewShowing = false;
    }

    public void openSettingView() {
        Analytics.logFlurryEvent("PaintOption_click");
        settingViewAnimationLiveData.postValue(SettingView_Open);
        isSettingViewShowing = true;
    }

    public void stopSettingView() {
        settingViewAnimationLiveData.postValue(SettingView_Shutdown);
        isSettingViewShowing = false;
    }

    public MutableLiveData<Integer> getSettingViewAnimationLiveData() {
        return settingViewAnimationLiveData;
    }

    public void onDismissSettingDialogAnimatorFinished() {}

    public void onVipStateChange() {}


    public LiveData<Boolean> getShowBrushViewLiveData() {
        return showBrushViewLiveData;
    }

    public LiveData<String> getShowBrushNumLiveData() {
        return showBrushNumLiveData;
    }

    /**
     * Label text: empty with the remove-ads purchase; with no brushes left, "0" if the tracker is
     * enabled and "+" otherwise; otherwise the count capped at 999, e.g. 1500 shows "999".
     * setValue requires the main thread.
     */
    public void refreshBrushNum(){
        if (RemoveAdsPurchase.isRemoveAdsPurchased()){
            showBrushNumLiveData.setValue("");
        } else {
            if (BrushCounter.getBrushCount() <= 0){
                AnalyticsTracker adx = AnalyticsTracker.getInstance();
                boolean bf = adx.isEnabled();
                showBrushNumLiveData.setValue(bf ? String.valueOf(0) : "+");
            } else {
                int i = Math.min(BrushCounter.getBrushCount(), 999);
                showBrushNumLiveData.setValue(String.valueOf(i));
            }
        }
    }

    /**
     * Opens the picker with the remove-ads purchase or any brushes left; otherwise it fires the
     * one-shot ad trigger.
     */
    public void onBrushIconClick() {
        Analytics.logFlurryEvent("pic_brush_click");
        if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
            showBrushViewLiveData.setValue(true);
        } else {
            if (BrushCounter.getBrushCount() > 0) {
                showBrushViewLiveData.setValue(true);
            } else {
                triggerNormalBrushAd.setValue(1);
                // Resetting to null means an observer that re-subscribes later sees null, not a
                // stale request.
                triggerNormalBrushAd.setValue(null);
            }
        }
    }

    /**
     * Ignored with the remove-ads purchase; otherwise the brushes are granted and the label is
     * refreshed.
     */
    public void onBrushReward(int count) {
        if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
            return;
        }
        BrushCounter.grantNormal(count);
        refreshBrushNum();
    }

    public void onBrushClose() {
        showBrushViewLiveData.setValue(false);
    }

    /**
     * Closes the picker and adds the brush to the current paint, so buildPaintData must have run;
     * a brush is taken from the counter only without the remove-ads purchase.
     */
    public void onBrushConsume() {
        showBrushViewLiveData.setValue(false);
        mPaintDataEntity.incrementBrushCount();

        FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent("fans_dj", null);

        if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
            showBrushNumLiveData.setValue("");
        } else {
            BrushCounter.useBrush();
            refreshBrushNum();
        }
    }
    public LiveData<Integer> getTriggerNormalBrushAd() {
        return triggerNormalBrushAd;
    }
}
