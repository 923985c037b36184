/*
 * Runs a main-thread countdown that replays a tip animation on a registered TipAnimationView every
 * 30 seconds, and keeps the count of available hints in KeyValueStore. startCountdown registers
 * the view and schedules countdownTask. The task reposts itself until cancelTip removes it or the
 * view's activity is finishing. On a replay, if the use-tip guide flag is not yet set, a bubble
 * from HintBubbles is shown whose click broadcasts "action_tip". Hint counts are clamped to 0–999,
 * and each real change is passed to UserItemSync and ServerBehaviorLogger.
 */
package art.color.planet.paint.hint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvara.app.base.util.KeyValueStore;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.bitmap.PaintPreferences;
import art.color.planet.paint.paint.view.TipAnimationView;
import art.color.planet.paint.storage.HintConfig;
import art.color.planet.paint.storage.UserItemSync;
import logging.core.Logger2;

public class TipManager {
    private final static String TAG = "b";
    /**
     * View the countdown plays on; set to null by cancelTip or when its activity is gone, which
     * stops the loop.
     */
    private TipAnimationView tipView;
    /**
     * Only controls whether a tick plays the animation; ticks keep being rescheduled either way.
     */
    private boolean canShowTip = true;

    private static class Holder {
        private static final TipManager INSTANCE = new TipManager();
    }

    public static TipManager getInstance() {
        return Holder.INSTANCE;
    }

    public void cancelTip() {
        Logger2.log(TAG, "Tip cancel");
        // After this, no tick is pending, and with tipView null a stray run would return without
        // reposting.
        handler.removeCallbacks(countdownTask);

        if (tipView != null) {
            tipView.cancelTipAnimation();
        }

        tipView = null;
    }

    public void setCanShowTip(boolean canShowTip) {
        this.canShowTip = canShowTip;

        // Turning tips off cancels the current animation but leaves the countdown running.
        if(!canShowTip && tipView != null) {
            tipView.cancelTipAnimation();
        }
    }

    public void startCountdown(TipAnimationView tipView) {
        // The view is stored before the precondition check, so it is kept even when no countdown
        // gets scheduled.
        this.tipView = tipView;

        if(tipView != null) {
            tipView.cancelTipAnimation();
        }

        if (!PaintPreferences.isFinishPaintColorOnce()) {
            Logger2.log(TAG, "startCountdown: not Finish Paint Color Once");
            return;
        }

        Logger2.log(TAG, "startCountdown now");
        // Clearing any pending task first keeps at most one tick queued.
        handler.removeCallbacks(countdownTask);

        handler.postDelayed(countdownTask, 30*1000);
    }

    // Replays the tip animation every 30 seconds while the tip view's activity is alive
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {

            if(tipView == null) {
                return;
            }

            Context context = tipView.getContext();

            // A non-Activity context or a finishing activity ends the loop and drops the view
            // reference.
            if (context == null || !(context instanceof Activity)
                    || ((Activity)context).isFinishing()) {
                Logger2.log(TAG, "run: wrong, do not play tip animator!");
                tipView = null;
                return;
            }

            Logger2.log(TAG, "run: tip animator play! canShowTipAnimation = "
                        + canShowTip);

            if(canShowTip) {
                tipView.play();
                showTipAgain();
            }

            // The task reposts itself even when canShowTip is false, so playback resumes on a
            // later tick once it is turned back on.
            handler.postDelayed(this, 30*1000);
        }
    };

    private void showTipAgain() {

        // The flag is set before the bubble is shown, so this bubble appears at most once;
        // consumeTip also sets it.
        if (!PaintPreferences.isUseTipGuideShown()) {
            Logger2.log(TAG, "run: not clicked tip by user, we will show tip again ");
            PaintPreferences.setUseTipGuideShown(true);

            View hintBubble = HintBubbles.getInstance().showUseTipBubble(tipView);
            hintBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("action_tip");

                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                }
            });

        }
    }

    /**
     * Analytics events are logged even when cnt is not positive or the count is already at its
     * cap.
     */
    public static void addNormalTip(int cnt) {
        addTipTimes(cnt, "NORMAL");

        com.calvara.app.analytics.Analytics.logFlurryEventPairs("pic_hint_get", "type", "normal");
    }

    public static void addGiftTip(int cnt) {
        addTipTimes(cnt, "GIFT");

        com.calvara.app.analytics.Analytics.logFlurryEventPairs("pic_hint_get", "type", "purchase");
    }

    public static void addSpecialTip(int cnt) {
        addTipTimes(cnt, "SPECIAL");

        com.calvara.app.analytics.Analytics.logFlurryEventPairs("pic_hint_get", "type", "special");
    }

    public static void addWelcomeBackTip(int cnt) {
        addTipTimes(cnt, "BACK");

        com.calvara.app.analytics.Analytics.logFlurryEventPairs("pic_hint_get", "type", "welcomeback");
    }

    public static void addCoinTip(int cnt) {
        addTipTimes(cnt, "COIN");

        com.calvara.app.analytics.Analytics.logFlurryEventPairs("pic_hint_get", "type", "coin");
    }

    public static int getAvailableTipTimes() {
        // Falls back to HintConfig.getHintLimit when nothing has been stored yet.
        return KeyValueStore.getInstance().getInt("available_tip_times",
                HintConfig.getHintLimit());
    }

    public static void setAvailableTipTimes(int cnt) {
        // Clamps to 0–999, e.g. 998 + 5 is stored as 999.
        if (cnt <= 0) {
            cnt = 0;
        } else if (cnt > 999) {
            cnt = 999;
        }

        KeyValueStore.getInstance().putInt("available_tip_times", cnt);
    }

    private static void addTipTimes(int cnt, String from) {
        if (cnt <= 0) {
            return;
        }

        // Re-reading after the store gives the real change, e.g. prev=997, cnt=5 stores 999, so 2
        // hints are granted and logged.
        int prev = getAvailableTipTimes();
        setAvailableTipTimes(prev + cnt);
        int now = getAvailableTipTimes();

        if(prev != now) {
            UserItemSync.grantHints(now - prev);

            ServerBehaviorLogger.logHintChange(prev, now, from);
        }
    }

    public static void consumeTip() {
        PaintPreferences.setUseTipGuideShown(true);
        int prev = getAvailableTipTimes();
        // At zero the count stays 0, so nothing is granted; otherwise grantHints receives -1.
        setAvailableTipTimes(prev - 1);
        int now = getAvailableTipTimes();

        if(prev != now) {
            UserItemSync.grantHints(now - prev);
        }

        // The change is logged even when nothing changed, with a null source.
        ServerBehaviorLogger.logHintChange(prev, now, null);
    }

    /**
     * Bound to the main looper, so countdown ticks and the view calls they make run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

}
