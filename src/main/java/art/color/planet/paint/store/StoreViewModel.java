/*
 * Backs the store dialog for buying hints and brushes with coins and for watching rewarded ads.
 * Screen state goes out through LiveData fields refreshed in onResume: premium flag, coin balance,
 * hint and brush counts, a gift-pack countdown and the ad recharge status. Two Runnables on a
 * main-thread Handler tick those countdowns and are removed in onPause. The dialog type stored by
 * showDialog decides which AdQuota both the ad ticker and onADRewarded use. A purchase checks and
 * debits TimeBank, grants the items, then reports the outcome as a one-shot Pair.
 */
package art.color.planet.paint.store;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import art.color.planet.paint.storage.AdQuota;
import art.color.planet.paint.storage.GiftPackTimer;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.utils.DateFormatter;
import com.calvara.app.analytics.Analytics;

import java.util.Calendar;

public class StoreViewModel extends AndroidViewModel {

    /**
     * Remaining ad views for the active quota, published only when it lies in 0–10.
     */
    private final MutableLiveData<Integer> remainNumberLiveData;
    /**
     * HH:mm:ss until the quota recharges when no ads remain; otherwise null.
     */
    private final MutableLiveData<String> adChargeCountDownLiveData;

    public static enum DialogShowType {
        HINTS, BRUSHES
    }

    /**
     * Coin prices per pack; the price per item drops as the pack grows, from about 167 coins for 3
     * to about 67 for 30.
     */
    public static final int HINTS_3_SPEND_COINS = 500;
    public static final int HINTS_10_SPEND_COINS = 1000;
    public static final int HINTS_30_SPEND_COINS = 2000;

    public static final int BRUSHES_3_SPEND_COINS = 500;
    public static final int BRUSHES_10_SPEND_COINS = 1000;
    public static final int BRUSHES_30_SPEND_COINS = 2000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable refreshGiftpackCountDownRun;
    private final GiftPackTimer giftpackHelper = new GiftPackTimer();

    /**
     * The brush quota is static and so shared by every instance of this class, while each instance
     * gets its own hint quota.
     */
    private final AdQuota hintsAdChargeHelper = new AdQuota("hint");
    private static final AdQuota brushesAdChargeHelper = new AdQuota("brush");
    private Runnable refreshAdChargeRun;

    private final MutableLiveData<Boolean> premuimStateLiveData;
    private final MutableLiveData<String> giftpackCountdownLiveData;
    private final MutableLiveData<Integer> numberOfCoinsLiveData;
    private final MutableLiveData<Integer> numberOfHintsLiveData;
    private final MutableLiveData<Integer> numberOfBurshesLiveData;
    private final MutableLiveData<DialogShowType> showDialogLiveData;
    private final MutableLiveData<Pair<Integer, Integer>> buyHintsActionLiveData;
    private final MutableLiveData<Pair<Integer, Integer>> buyBrushesActionLiveData;

    /**
     * Null until showDialog is called; a null type selects the hint quota just as HINTS does.
     */
    private DialogShowType dialogShowType;

    public StoreViewModel(@NonNull Application application) {
        super(application);
        premuimStateLiveData = new MutableLiveData<>();
        giftpackCountdownLiveData = new MutableLiveData<>();
        numberOfCoinsLiveData = new MutableLiveData<>();
        numberOfHintsLiveData = new MutableLiveData<>();
        numberOfBurshesLiveData = new MutableLiveData<>();
        buyHintsActionLiveData = new MutableLiveData<>();
        buyBrushesActionLiveData = new MutableLiveData<>();

        showDialogLiveData = new MutableLiveData<>();
        adChargeCountDownLiveData = new MutableLiveData<>();
        remainNumberLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<String> getAdChargeCountDownLiveData() {
        return adChargeCountDownLiveData;
    }

    private String buildTimeStr(long time) {
        // Splits milliseconds into hours, minutes and seconds: 3,723,000 ms gives 1 h, 2 min, 3 s,
        // shown as "01:02:03". These are set on today's Calendar, which is lenient by default, so
        // 25 hours lands on hour 1 of the next day.
        int hours = (int) (time / (60 * 60 * 1000));
        int minutes = (int) ((time % (60 * 60 * 1000)) / (60 * 1000));
        int seconds = (int) (((time % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        return DateFormatter.formatDate(calendar.getTimeInMillis(), "HH:mm:ss", null);
    }

    public MutableLiveData<Integer> getRemainNumberLiveData() {
        return remainNumberLiveData;
    }

    private void refreshAdChargeUI() {
        // Any pending tick is removed before the immediate post below, so only one chain of ticks
        // runs at a time.
        if (refreshAdChargeRun != null) {
            mainHandler.removeCallbacks(refreshAdChargeRun);
        }
        if (refreshAdChargeRun == null) {
            refreshAdChargeRun = new Runnable() {
                @Override
                public void run() {
                    // The quota is chosen on every run, so changing dialogShowType between ticks
                    // switches the source.
                    AdQuota activedAdChargeHelper = DialogShowType.BRUSHES == dialogShowType ? brushesAdChargeHelper : hintsAdChargeHelper;
                    activedAdChargeHelper.isAvailable();
                    int remainNum = activedAdChargeHelper.getRemainingAds();
                    // A count outside 0–10 stops the ticker without publishing anything.
                    if (remainNum < 0 || remainNum > 10) {
                        return;
                    }
                    remainNumberLiveData.setValue(remainNum);
                    String timeStr = null;
                    // With no ads left, the recharge countdown is shown and refreshed every
                    // second.
                    if (remainNum == 0) {
                        long remainTime = activedAdChargeHelper.getRemainingChargeTime();
                        timeStr = buildTimeStr(remainTime);
                        mainHandler.removeCallbacks(refreshAdChargeRun);
                        mainHandler.postDelayed(refreshAdChargeRun, 1000);
                    } else if (remainNum < 10) {
                        mainHandler.removeCallbacks(refreshAdChargeRun);
                        mainHandler.postDelayed(refreshAdChargeRun, 60000);
                    }
                    // timeStr stays null unless the count is 0, which clears the countdown once
                    // ads are available again.
                    adChargeCountDownLiveData.setValue(timeStr);
                }
            };
        }
        mainHandler.post(refreshAdChargeRun);
    }

    private void refreshGiftpackUI() {
        if (refreshGiftpackCountDownRun != null) {
            mainHandler.removeCallbacks(refreshGiftpackCountDownRun);
        }
        // Outside the gift window, null is published and no ticker is scheduled.
        if (!giftpackHelper.isInGiftWindow()) {
            giftpackCountdownLiveData.setValue(null);
            return;
        }
        if (refreshGiftpackCountDownRun == null) {

            refreshGiftpackCountDownRun = new Runnable() {
                @Override
                public void run() {
                    // If the window closes mid-countdown the runnable just stops rescheduling; the
                    // last string stays until the next refreshGiftpackUI publishes null.
                    if (giftpackHelper.isInGiftWindow()) {
                        long remainingTime = giftpackHelper.getLeftTime();
                        String timeStr = buildTimeStr(remainingTime);
                        giftpackCountdownLiveData.setValue(timeStr);
                        mainHandler.removeCallbacks(refreshGiftpackCountDownRun);
                        mainHandler.postDelayed(refreshGiftpackCountDownRun, 1000);
                    }
                }
            };
        }
        mainHandler.post(refreshGiftpackCountDownRun);
    }

    public void buy3Hints() {
        buyHints(3, HINTS_3_SPEND_COINS);
    }

    public void buy10Hints() {
        buyHints(10, HINTS_10_SPEND_COINS);
    }

    public void buy30Hints() {
        buyHints(30, HINTS_30_SPEND_COINS);
    }

    public void buy3Brushes() {
        buyBrushes(3, BRUSHES_3_SPEND_COINS);
    }

    public void buy10Brushes() {
        buyBrushes(10, BRUSHES_10_SPEND_COINS);
    }

    public void buy30Brushes() {
        buyBrushes(30, BRUSHES_30_SPEND_COINS);
    }

    private void buyBrushes(int number, int coinCost) {
        // The balance check and the debit are separate TimeBank calls; "BRUSH" is passed as the
        // reason for the debit.
        if (TimeBank.getInstance().getValue() >= coinCost) {
            TimeBank.getInstance().subtract(coinCost, "BRUSH");
            BrushCounter.grantCoin(number);
            // setValue reaches active observers at once on the main thread; the null that follows
            // means an observer attaching later gets null instead of a replayed purchase, so
            // observers must ignore null.
            buyBrushesActionLiveData.setValue(new Pair<>(number, coinCost));
            buyBrushesActionLiveData.setValue(null);
        } else {
            // (-1, 0) signals that the balance was too low and nothing was debited.
            buyBrushesActionLiveData.setValue(new Pair<>(-1, 0));
            buyBrushesActionLiveData.setValue(null);
        }
    }

    private void buyHints(int number, int coinCost) {
        if (TimeBank.getInstance().getValue() >= coinCost) {
            // Same sequence as buyBrushes, with "HINT" as the debit reason and the count added
            // through TipManager.
            TimeBank.getInstance().subtract(coinCost, "HINT");
            TipManager.addCoinTip(number);
            buyHintsActionLiveData.setValue(new Pair<>(number, coinCost));
            buyHintsActionLiveData.setValue(null);
        } else {
            buyHintsActionLiveData.setValue(new Pair<>(-1, 0));
            buyHintsActionLiveData.setValue(null);
        }
    }

    public LiveData<Integer> getNumberOfHintsLiveData() {
        return numberOfHintsLiveData;
    }

    public MutableLiveData<Pair<Integer, Integer>> getBuyHintsActionLiveData() {
        return buyHintsActionLiveData;
    }

    public LiveData<Integer> getNumberOfBurshesLiveData() {
        return numberOfBurshesLiveData;
    }

    public MutableLiveData<Pair<Integer, Integer>> getBuyBrushesActionLiveData() {
        return buyBrushesActionLiveData;
    }

    public LiveData<Boolean> getPremuimStateLiveData() {
        return premuimStateLiveData;
    }

    public LiveData<String> getGiftpackCountdownLiveData() {
        return giftpackCountdownLiveData;
    }

    public LiveData<DialogShowType> getShowDialogLiveData() {
        return showDialogLiveData;
    }

    public LiveData<Integer> getNumberOfCoinsLiveData() {
        return numberOfCoinsLiveData;
    }

    public void onPremuimStateChange(boolean isPremium) {
        // The premium flag is posted asynchronously while the counts below are set at once, so
        // observers can see the counts before the flag changes.
        premuimStateLiveData.postValue(isPremium);
        if (!isPremium) {
            numberOfHintsLiveData.setValue(TipManager.getAvailableTipTimes());
            numberOfBurshesLiveData.setValue(BrushCounter.getBrushCount());
        } else {
            // Premium users get null counts, which observers receive in place of numbers.
            numberOfHintsLiveData.setValue(null);
            numberOfBurshesLiveData.setValue(null);
        }
    }

    public void onResume(boolean isAdAvailable) {
        // Every call re-reads the premium state, coin balance and gift window from their sources.
        onPremuimStateChange(RemoveAdsPurchase.isRemoveAdsPurchased());
        numberOfCoinsLiveData.setValue(TimeBank.getInstance().getValue());
        refreshGiftpackUI();
        // The gift-pack countdown always refreshes; the ad ticker starts only when an ad can be
        // shown.
        if (isAdAvailable) {
            refreshAdChargeUI();
        }
    }

    public void onCoinsNumberChanged() {
        // postValue lets this be called from any thread; the value arrives on the main thread
        // later.
        numberOfCoinsLiveData.postValue(TimeBank.getInstance().getValue());
    }

    public void onPause() {
        // Pending ticks are removed but the Runnables are kept, so the next onResume reuses them.
        if (refreshGiftpackCountDownRun != null) {
            mainHandler.removeCallbacks(refreshGiftpackCountDownRun);
        }

        if (refreshAdChargeRun != null) {
            mainHandler.removeCallbacks(refreshAdChargeRun);
        }
    }

    public void onADRewarded() {
        // The reward is recorded against the quota of the dialog last shown; a null type counts as
        // hints.
        AdQuota activedAdChargeHelper = DialogShowType.BRUSHES == dialogShowType ? brushesAdChargeHelper : hintsAdChargeHelper;
        activedAdChargeHelper.recordAdUsed();
    }


    public void showDialog(@NonNull DialogShowType type) {
        // The type is stored before onResume(true) so the ad ticker reads the matching quota.
        dialogShowType = type;
        showDialogLiveData.setValue(type);
        if (DialogShowType.HINTS == type) {
            Analytics.logFlurryEventPairs("store_alert_show", "position", "hint");
        } else if (DialogShowType.BRUSHES == type) {
            Analytics.logFlurryEventPairs("store_alert_show", "position", "brush");
        }
        // Opening a dialog refreshes all state and always starts the ad ticker, without checking
        // ad availability.
        onResume(true);
    }
}
