/*
 * Keeps the user's count of available tips in default preferences, clamped to 0..999, and reports
 * each real change to UserItemsHelper and ServerBehaviorHelper. The singleton instance also runs a
 * 30-second repeating timer on the main thread. On each tick it plays the attached tip animation
 * and shows the use-tip guide once. startCountdown attaches a view and schedules the timer, and
 * the runnable reposts itself after each tick. cancel stops the timer and drops the view, while
 * setCanShowTipAnimation only gates playback.
 */
package art.color.planet.paint.paint.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.paint.actionlog.ServerBehaviorHelper;
import art.color.planet.paint.helper.HintHelper;
import art.color.planet.paint.helper.UserItemsHelper;
import art.color.planet.paint.paint.utils.SPUtils;
import art.color.planet.paint.paint.view.TipAnimationView;

import com.calvara.app.analytics.GVAnalytics;
import com.calvara.app.base.utils.GVPreferenceHelper;

import timber.log.Timber;

public class TipManager {

    private static final String TAG = "TipManager";
    /**
     * When false, ticks keep being rescheduled but play nothing.
     */
    private boolean canShowTipAnimation = true;
    private static final long DELAY_TIME = 1000 * 30;
    public static final String ACTION_TIP = "action_tip";
    /**
     * Main looper, because the runnable touches views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A null value ends the loop, since the runnable only reposts while this is set.
     */
    private TipAnimationView lottieAnimationView;

    private static final String PREF_KEY_AVAILABLE_TIP_TIMES = "available_tip_times";

    private Runnable showUseTipAnimatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (lottieAnimationView != null) {
                Context context = lottieAnimationView.getContext();
                // If the view's context is not a live Activity, the reference is dropped and
                // nothing is reposted, which stops the timer.
                if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    Timber.tag(TAG).d("run: wrong, do not play tip animator!");
                    lottieAnimationView = null;
                    return;
                }

                Timber.tag(TAG).d("run: tip animator play! canShowTipAnimation = " + canShowTipAnimation);
                if (canShowTipAnimation) {
                    lottieAnimationView.playAnimation();
                    tryShowUseTipGuide();
                }
                handler.postDelayed(this, DELAY_TIME);
            }

        }
    };

    /**
     * Re-reads the count after writing, so the reported delta reflects clamping. For example, 995
     * + 10 is stored as 999 and reports +4; at 999, nothing is posted or logged.
     */
    private static void addAvailableTipTimes(int addTimes, String endDesc) {
        if (addTimes <= 0) return;
        int preHintCount = getAvailableTipTimes();
        overwriteAvailableTipTimes(preHintCount + addTimes);
        int curHintCount = getAvailableTipTimes();
        if (preHintCount != curHintCount) {
            UserItemsHelper.postUserHint(curHintCount - preHintCount);
            ServerBehaviorHelper.logAssetChangeWhenHintChange(preHintCount, curHintCount, endDesc);
        }
    }

    /**
     * Each addTipFrom method differs only in its source label and Flurry type value. The Flurry
     * event is logged even when addCnt is not positive and the count is unchanged.
     */
    public static void addTipFromCoin(int addCnt) {
        TipManager.addAvailableTipTimes(addCnt, "COIN");
        GVAnalytics.logEventToFlurry("pic_hint_get", "type", "coin");
    }

    public static void addTipFromNormal(int addCnt) {
        TipManager.addAvailableTipTimes(addCnt, "NORMAL");
        GVAnalytics.logEventToFlurry("pic_hint_get", "type", "normal");
    }

    public static void addTipFromPurchase(int addCnt) {
        TipManager.addAvailableTipTimes(addCnt, "GIFT");
        GVAnalytics.logEventToFlurry("pic_hint_get", "type", "purchase");
    }

    public static void addTipFromSpecial(int addCnt) {
        TipManager.addAvailableTipTimes(addCnt, "SPECIAL");
        GVAnalytics.logEventToFlurry("pic_hint_get", "type", "special");
    }

    public static void addTipFromWelcomeBack(int addCnt) {
        TipManager.addAvailableTipTimes(addCnt, "BACK");
        GVAnalytics.logEventToFlurry("pic_hint_get", "type", "welcomeback");
    }

    /**
     * Marks the use-tip guide as seen, so the timer will not show it later. At zero the clamp
     * keeps the count at 0, so nothing is posted, but the server log is still called.
     */
    public static void decreaseAvailableTipTimes() {
        SPUtils.setUseTipGuideShowed(true);
        int preHintCount = getAvailableTipTimes();
        overwriteAvailableTipTimes(preHintCount - 1);
        int curHintCount = getAvailableTipTimes();
        if (preHintCount != curHintCount) {
            UserItemsHelper.postUserHint(curHintCount - preHintCount);
        }
        ServerBehaviorHelper.logAssetChangeWhenHintChange(preHintCount, curHintCount, null);
    }

    private static class TipManagerHolder {
        private static final TipManager INSTANCE = new TipManager();
    }

    public static int getAvailableTipTimes() {
        // HintHelper's count is the value until the key is first written.
        return GVPreferenceHelper.getDefault().getInt(PREF_KEY_AVAILABLE_TIP_TIMES, HintHelper.getHintCount());
    }

    public static TipManager getInstance() {
        return TipManagerHolder.INSTANCE;
    }

    public static void overwriteAvailableTipTimes(int timesNewVal) {
        // Clamps, for example -3 to 0 and 1200 to 999.
        if (timesNewVal <= 0) {
            timesNewVal = 0;
        } else if (timesNewVal > 999) {
            timesNewVal = 999;
        }
        GVPreferenceHelper.getDefault().putInt(PREF_KEY_AVAILABLE_TIP_TIMES, timesNewVal);
    }

    private void tryShowUseTipGuide() {
        if (!SPUtils.isUseTipGuideShowed()) {
            Timber.tag(TAG).d("run: not clicked tip by user, we will show tip again ");
            // The flag is set before showing, so the guide is not shown again while the flag stays
            // set. A click on the bubble broadcasts ACTION_TIP locally.
            SPUtils.setUseTipGuideShowed(true);
            GuideManager.getInstance().showUseTipGuide(lottieAnimationView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ACTION_TIP);
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                }
            });
        }
    }

    public void cancel() {
        Timber.tag(TAG).d("Tip cancel");
        handler.removeCallbacks(showUseTipAnimatorRunnable);
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        lottieAnimationView = null;
    }

    public boolean isCanShowTipAnimation() {
        return canShowTipAnimation;
    }

    public void setCanShowTipAnimation(boolean canShowTipAnimation) {
        this.canShowTipAnimation = canShowTipAnimation;

        // Re-enabling does not play at once; playback resumes on the next tick.
        if (!canShowTipAnimation) {
            if (lottieAnimationView != null) {
                lottieAnimationView.cancelAnimation();
            }
        }
    }

    public void startCountdown(TipAnimationView tipAnimationView) {
        lottieAnimationView = tipAnimationView;
        if (lottieAnimationView != null) {
            // The stored view is replaced even when the check below returns early, so a later
            // cancel still reaches it.
            lottieAnimationView.cancelAnimation();
        }
        if (!SPUtils.isFinishPaintColorOnce()) {
            Timber.tag(TAG).d("startCountdown: not Finish Paint Color Once");
            return;
        }
        Timber.tag(TAG).d("startCountdown now");
        // Clears any pending tick first, so repeated calls do not stack timers.
        handler.removeCallbacks(showUseTipAnimatorRunnable);
        handler.postDelayed(showUseTipAnimatorRunnable, DELAY_TIME);
    }

}
