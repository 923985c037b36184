/*
 * Keeps a pending per-item change (delta) for coins, hints and brushes in the "account_props"
 * preferences and pushes it to the server through session tasks, then settles it once the server
 * accepts it. postUserMoney, postUserHint and postUserBrush add to a delta and queue a partial
 * upload. A whole upload sends all three totals, sets the uploaded flag and takes the server's
 * values; fetches are refused until that flag is set. onSessionStart, onSeesionEnd and
 * noticeConfigFetchSuccess decide when whole uploads and fetches run, with a main-looper handler
 * that delays the first whole upload until the config fetch succeeds.
 */
package art.color.planet.paint.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.manager.CoinManager;
import art.color.planet.paint.paint.brush.BrushUtil;
import art.color.planet.paint.paint.manager.TipManager;
import art.color.planet.paint.request.GetUserItemsConnection;
import art.color.planet.paint.request.PostUserItemsConnection;
import art.color.planet.paint.request.bean.UserItemsData;
import art.color.planet.paint.session.SessionTaskManager;
import art.color.planet.paint.session.SimpleSessionTask;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.utils.GVPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UserItemsHelper {

    /**
     * The three delta keys live in the "account_props" file, while the uploaded flag and the
     * config-fetch flag are kept in the default preferences.
     */
    private static final String HINTS_INCREMENT_KEY = "hints_key_v2";
    private static final String BRUSHES_INCREMENT_KEY = "brushes_key_v2";
    private static final String COINS_INCREMENT_KEY = "coins_key_v2";

    private static final GVPreferenceHelper preferenceHelper = GVPreferenceHelper.create("account_props");

    private static final String DID_UPLOAD_USER_ITEMS = "did_upload_user_items_v2";
    public static final String PREF_FETCH_CONFIG_RESULT = "fetch_config_result";

    public static final String MONEY = "money";
    public static final String HINT = "hint";
    public static final String BRUSH = "brush";
    private static final int RETRY = 3;
    private static final int UPLOAD_WHOLE_CODE = 51;

    /**
     * Created lazily on the first session start that has to wait for config, and kept for later
     * sessions; it is null until then.
     */
    private static Handler handler;

    /**
     * Read-modify-write of the stored delta: with 4 stored, adding 3 stores 7 and adding -4 stores
     * 3. Negative arguments are how settlePropsIncrement clears sent amounts.
     */
    static void addBrushesIncrement(int brushes) {
        preferenceHelper.putInt(BRUSHES_INCREMENT_KEY,
                preferenceHelper.getInt(BRUSHES_INCREMENT_KEY, 0) + brushes);
    }

    static void addCoinsIncrement(int coins) {
        preferenceHelper.putInt(COINS_INCREMENT_KEY,
                preferenceHelper.getInt(COINS_INCREMENT_KEY, 0) + coins);
    }

    static void addHintsIncrement(int hints) {
        preferenceHelper.putInt(HINTS_INCREMENT_KEY,
                preferenceHelper.getInt(HINTS_INCREMENT_KEY, 0) + hints);
    }

    /**
     * Each item carries the pending delta plus the current local total. A whole upload always
     * sends all three items, even with zero deltas; a partial upload sends only items with a
     * nonzero delta. Returns null when nothing is pending and the upload is not whole.
     */
    @Nullable
    private static List<PostUserItemsConnection.Item> buildParams(boolean wholeUpload) {
        final int coinsIncrement = getCoinsIncrement();
        final int hintsIncrement = getHintsIncrement();
        final int brushesIncrement = getBrushesIncrement();
        if (wholeUpload) {
            List<PostUserItemsConnection.Item> items = new ArrayList<>();
            items.add(new PostUserItemsConnection.Item(MONEY, coinsIncrement, CoinManager.getInstance().getCoinNumber()));
            items.add(new PostUserItemsConnection.Item(HINT, hintsIncrement, TipManager.getAvailableTipTimes()));
            items.add(new PostUserItemsConnection.Item(BRUSH, brushesIncrement, BrushUtil.getBrushNumber()));
            return items;
        } else if (coinsIncrement != 0 || hintsIncrement != 0 || brushesIncrement != 0) {
            List<PostUserItemsConnection.Item> items = new ArrayList<>();
            if (coinsIncrement != 0) {
                items.add(new PostUserItemsConnection.Item(MONEY, coinsIncrement, CoinManager.getInstance().getCoinNumber()));
            }
            if (hintsIncrement != 0) {
                items.add(new PostUserItemsConnection.Item(HINT, hintsIncrement, TipManager.getAvailableTipTimes()));
            }
            if (brushesIncrement != 0) {
                items.add(new PostUserItemsConnection.Item(BRUSH, brushesIncrement, BrushUtil.getBrushNumber()));
            }
            return items;
        } else {
            return null;
        }
    }

    /**
     * Stays false until a whole upload succeeds, and only markUploaded sets it.
     */
    public static boolean didUploaded() {
        return GVPreferenceHelper.getDefault().getBoolean(DID_UPLOAD_USER_ITEMS, false);
    }

    /**
     * Before the first successful whole upload, the callback gets false right away and no request
     * is made.
     */
    public static void fetchUserItems(FetchUserItemsCallback callback) {
        if (!UserItemsHelper.didUploaded()) {
            if (callback != null) {
                callback.onFinish(false);
            }
            return;
        }
        SessionTaskManager.runSessionTask(new FetchUserItemsTask(callback));
    }

    static int getBrushesIncrement() {
        return preferenceHelper.getInt(BRUSHES_INCREMENT_KEY, 0);
    }

    static int getCoinsIncrement() {
        return preferenceHelper.getInt(COINS_INCREMENT_KEY, 0);
    }

    static int getHintsIncrement() {
        return preferenceHelper.getInt(HINTS_INCREMENT_KEY, 0);
    }

    public static void markUploaded() {
        GVPreferenceHelper.getDefault().putBoolean(DID_UPLOAD_USER_ITEMS, true);
    }

    /**
     * Only acts when a delayed whole upload is waiting: it cancels it and sends the message at
     * once, so the upload runs without waiting out the 5000 ms. With no pending message, only the
     * flag is stored and onSessionStart reads it later.
     */
    public static void noticeConfigFetchSuccess() {
        GVPreferenceHelper.getDefault().putBoolean(PREF_FETCH_CONFIG_RESULT, true);
        if(null != handler && handler.hasMessages(UPLOAD_WHOLE_CODE)){
            handler.removeMessages(UPLOAD_WHOLE_CODE);
            handler.sendEmptyMessage(UPLOAD_WHOLE_CODE);

        }
    }

    /**
     * Pending deltas take priority: they are re-sent as a whole upload, and the fetch runs only
     * when no delta is stored.
     */
    public static void onSeesionEnd() {
        if (!reUploadItems()) {
            UserItemsHelper.fetchUserItems(null);
        }
    }

    /**
     * If deltas are pending, they are re-sent as a whole upload and nothing else is done.
     * Otherwise, if no whole upload has ever succeeded, it either uploads now (config already
     * fetched) or schedules the upload for 5000 ms later on the main looper.
     */
    public static void onSessionStart() {
        if (reUploadItems()) {
            return;
        }

        if (!didUploaded()) {
            boolean result = GVPreferenceHelper.getDefault().getBoolean(PREF_FETCH_CONFIG_RESULT, false);
            if (result) {
                postWholeUserItems();
            } else {
                Timber.d("Wait for fetch config result.");
                if (null == handler) {
                    handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(@NonNull Message msg) {
                            // Other message codes are ignored, yet still reported as handled.
                            if (msg.what == UPLOAD_WHOLE_CODE) {
                                postWholeUserItems();
                            }
                            return true;
                        }
                    });
                }
                handler.sendEmptyMessageDelayed(UPLOAD_WHOLE_CODE,5000);
            }
        }
    }

    /**
     * A server value is applied only if it is non-null, zero or more, and different from the local
     * total. A null or negative value (for example a money of -1) leaves the local number as it
     * is.
     */
    private static void overwriteLocalData(@Nullable Integer money, @Nullable Integer hint, @Nullable Integer brush) {
        int localMoney = CoinManager.getInstance().getCoinNumber();
        if(null!=money && money>=0 && localMoney!=money){
            CoinManager.getInstance().setCoinNumber(money);
        }
        int localTips = TipManager.getAvailableTipTimes();
        if(null!=hint && hint>=0 && localTips != hint){
            TipManager.overwriteAvailableTipTimes(hint);
        }
        int localBrush = BrushUtil.getBrushNumber();
        if(null!=brush && brush>=0 && localBrush!=brush){
            BrushUtil.setBrushNumber(brush);
        }
    }

    public static void postUserBrush(int brushes) {
        addBrushesIncrement(brushes);
        SessionTaskManager.runSessionTask(new UploadUserItemsTask(false));
    }

    public static void postUserHint(int hints) {
        addHintsIncrement(hints);
        SessionTaskManager.runSessionTask(new UploadUserItemsTask(false));
    }

    public static void postUserMoney(int coins) {
        addCoinsIncrement(coins);
        SessionTaskManager.runSessionTask(new UploadUserItemsTask(false));
    }

    private static void postWholeUserItems() {
        SessionTaskManager.runSessionTask(new UploadUserItemsTask(true));
    }

    /**
     * Uses a whole upload rather than a partial one, so a successful send also sets the uploaded
     * flag and takes the server's totals.
     */
    private static boolean reUploadItems() {
        final int coinsIncrement = getCoinsIncrement();
        final int hintsIncrement = getHintsIncrement();
        final int brushesIncrement = getBrushesIncrement();
        if (coinsIncrement != 0 || hintsIncrement != 0 || brushesIncrement != 0) {
            SessionTaskManager.runSessionTask(new UploadUserItemsTask(true));
            return true;
        }
        return false;
    }

    /**
     * Subtracts exactly the amounts that were sent, so changes made while the request was in
     * flight survive. For example, a coin delta of 10 is sent, 5 more coins are added meanwhile
     * (stored 15), and success subtracts 10, leaving 5 for the next upload.
     */
    private static void settlePropsIncrement(@NonNull List<PostUserItemsConnection.Item> items) {
        for (PostUserItemsConnection.Item item : items) {
            if (item.getDelta() == 0) {
                continue;
            }
            if (MONEY.equals(item.getName())) {
                addCoinsIncrement(-item.getDelta());
            } else if (HINT.equals(item.getName())) {
                addHintsIncrement(-item.getDelta());
            } else if (BRUSH.equals(item.getName())) {
                addBrushesIncrement(-item.getDelta());
            }
        }
    }

    /**
     * Gets the server totals and writes them over local values. It makes up to RETRY + 1 requests
     * and reports the outcome to the optional callback once.
     */
    static final class FetchUserItemsTask extends SimpleSessionTask {

        private final FetchUserItemsCallback callback;

        FetchUserItemsTask(FetchUserItemsCallback callback) {
            super(TaskType.FETCHUSERITEMS);
            this.callback = callback;
        }

        private void fetchWithRetry(final int retryTimes) {
            SessionTaskManager.onTaskStarted();
            new GetUserItemsConnection(new FetchCallback<UserItemsData>() {
                @Override
                public void finish(boolean success, boolean isSuccess, UserItemsData userItemsData) {
                    // Only the first flag of the result decides success; isSuccess is not read.
                    if (success) {
                        if(null!=userItemsData){
                            overwriteLocalData(userItemsData.getMoney(),userItemsData.getHint(), userItemsData.getBrush());
                        }
                        SessionTaskManager.onTaskFinished();
                        if (callback != null) {
                            callback.onFinish(true);
                        }
                    } else {
                        // retryTimes counts down from RETRY, so after 3 failed retries the fourth
                        // failure finishes the task with false.
                        if (retryTimes == 0) {
                            SessionTaskManager.onTaskFinished();
                            if (callback != null) {
                                callback.onFinish(false);
                            }
                        } else {
                            fetchWithRetry(retryTimes - 1);
                        }
                    }
                }
            }).start();
        }

        @Override
        protected void runTask() {
            fetchWithRetry(RETRY);
        }
    }

    public interface FetchUserItemsCallback {

        void onFinish(Boolean result);
    }

    /**
     * Sends pending deltas, or with wholeUpload all three totals. On success it settles the sent
     * deltas, and a whole upload also marks the user as uploaded and applies the server totals.
     */
    static final class UploadUserItemsTask extends SimpleSessionTask {

        private final boolean wholeUpload;

        public UploadUserItemsTask(boolean wholeUpload) {
            super(TaskType.UPLOADUSERITEMS);
            this.wholeUpload = wholeUpload;
        }

        /**
         * Parameters are rebuilt on every attempt, so a retry sends the deltas as they stand at
         * that moment. When a partial upload finds nothing pending, it returns before
         * onTaskStarted and makes no request.
         */
        private void uploadWithRetry(int retry) {
            List<PostUserItemsConnection.Item> items = UserItemsHelper.buildParams(wholeUpload);
            if (items == null || items.isEmpty()) {
                return;
            }
            SessionTaskManager.onTaskStarted();
            new PostUserItemsConnection(items, new FetchCallback<UserItemsData>() {
                @Override
                public void finish(boolean success, boolean isSuccess, UserItemsData userItemsData) {
                    if (success) {
                        // Settling uses the same item list that was sent, not freshly read deltas.
                        settlePropsIncrement(items);
                        if (wholeUpload) {
                            markUploaded();
                            if(null!=userItemsData){
                                overwriteLocalData(userItemsData.getMoney(),userItemsData.getHint(), userItemsData.getBrush());
                            }
                        }
                        SessionTaskManager.onTaskFinished();
                    } else {
                        if (retry > 0) {
                            uploadWithRetry(retry - 1);
                        } else {
                            SessionTaskManager.onTaskFinished();
                        }
                    }
                }
            }).start();
        }

        @Override
        protected void runTask() {
            uploadWithRetry(RETRY);
        }
    }
}
