/*
 * Keeps running local tallies of coin, hint and brush amounts that were granted but not yet
 * confirmed by the server, in the "account_props" store, and sends them through ItemSyncTask. A
 * grant adds to a tally and queues a partial upload. A confirmed upload subtracts exactly the
 * amounts it sent. A full upload also sets the default-store "did_upload_user_items_v2" flag and
 * adopts the server's counts. Fetching the server's counts is allowed only after that flag is set.
 * The first full upload can wait for a config result, using a main-looper message 51 that fires
 * after five seconds or earlier from onConfigFetched().
 */
package art.color.planet.paint.storage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.network.ItemSyncTask;
import art.color.planet.paint.network.VersionConfigRequest;
import art.color.planet.paint.remote.model.UserItems;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.task.SessionTask;
import art.color.planet.paint.task.TaskManager;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.util.KeyValueStore;

import logging.core.Logger2;

import java.util.ArrayList;
import java.util.List;

public class UserItemSync {

    /**
     * Created lazily on the main looper by waitForConfigThenSync(); its message 51 runs execute()
     * when delivered.
     */
    private static Handler retryHandler;

    /**
     * Holds unsent deltas, not totals: each key counts amounts granted locally that the server has
     * not yet acknowledged.
     */
    private static final KeyValueStore prefs = KeyValueStore.getInstance("account_props");

    static void execute() {
        startUpload();
    }

    /**
     * Read-modify-write on the pending tally; a negative amount is how consumeItems() removes what
     * was sent.
     */
    static void addBrushes(int amount) {
        prefs.putInt("brushes_key_v2", getBrushCount() + amount);
    }

    static void addCoins(int amount) {
        prefs.putInt("coins_key_v2", getCoinCount() + amount);
    }

    static void addHints(int amount) {
        prefs.putInt("hints_key_v2", getHintCount() + amount);
    }

    /**
     * Each SyncItem pairs a pending delta with the current local total from TimeBank, TipManager
     * or BrushCounter. A full sync sends all three even when a delta is 0. A partial sync sends
     * only nonzero deltas and returns null when nothing is pending; for example, coins 5, hints 0
     * and brushes 0 gives just the money item.
     */
    private static List<ItemSyncTask.SyncItem> buildItemList(boolean fullSync) {
        int coins = getCoinCount();
        int hints = getHintCount();
        int brushes = getBrushCount();
        if (fullSync) {
            List<ItemSyncTask.SyncItem> items = new ArrayList<>();
            items.add(new ItemSyncTask.SyncItem("money", coins, TimeBank.getInstance().getValue()));
            items.add(new ItemSyncTask.SyncItem("hint", hints, TipManager.getAvailableTipTimes()));
            items.add(new ItemSyncTask.SyncItem("brush", brushes, BrushCounter.getBrushCount()));
            return items;
        }
        if (coins == 0 && hints == 0 && brushes == 0) {
            return null;
        }
        List<ItemSyncTask.SyncItem> items = new ArrayList<>();
        if (coins != 0) {
            items.add(new ItemSyncTask.SyncItem("money", coins, TimeBank.getInstance().getValue()));
        }
        if (hints != 0) {
            items.add(new ItemSyncTask.SyncItem("hint", hints, TipManager.getAvailableTipTimes()));
        }
        if (brushes != 0) {
            items.add(new ItemSyncTask.SyncItem("brush", brushes, BrushCounter.getBrushCount()));
        }
        return items;
    }

    /**
     * Subtracts exactly the deltas that were sent rather than zeroing the keys, so grants made
     * while the request was in flight survive: if 5 coins were sent and the tally grew to 7
     * meanwhile, 2 remain pending.
     */
    private static void consumeItems(@NonNull List<ItemSyncTask.SyncItem> items) {
        for (ItemSyncTask.SyncItem item : items) {
            if (item.getDelta() == 0) {
                continue;
            }
            if ("money".equals(item.getName())) {
                addCoins(-item.getDelta());
            } else if ("hint".equals(item.getName())) {
                addHints(-item.getDelta());
            } else if ("brush".equals(item.getName())) {
                addBrushes(-item.getDelta());
            }
        }
    }

    /**
     * Until the first full upload has succeeded, reports FALSE at once without any request; the
     * callback may be null.
     */
    public static void fetchItems(UserItemSync.ItemsCallback callback) {
        if (!isItemsUploaded()) {
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
        } else {
            TaskManager.submit(new UserItemSync.FetchItemsTask(callback));
        }
    }

    static int getBrushCount() {
        return prefs.getInt("brushes_key_v2", 0);
    }

    static int getCoinCount() {
        return prefs.getInt("coins_key_v2", 0);
    }

    static int getHintCount() {
        return prefs.getInt("hints_key_v2", 0);
    }

    public static boolean isItemsUploaded() {
        return KeyValueStore.getDefault().getBoolean("did_upload_user_items_v2", false);
    }

    public static void markItemsUploaded() {
        KeyValueStore.getDefault().putBoolean("did_upload_user_items_v2", true);
    }

    /**
     * Records that the config arrived. If a delayed message 51 is still queued, it is replaced
     * with an immediate one so the wait ends early; if none is queued, nothing is sent and
     * waitForConfigThenSync() sees the flag on its next call.
     */
    public static void onConfigFetched() {
        KeyValueStore.getDefault().putBoolean("fetch_config_result", true);
        if (retryHandler != null && retryHandler.hasMessages(51)) {
            retryHandler.removeMessages(51);
            retryHandler.sendEmptyMessage(51);
        }
    }

    public static void fetchItemsIfEmpty() {
        if (!uploadIfHasItems()) {
            fetchItems(null);
        }
    }

    /**
     * Each server value is applied only if it is non-null, non-negative and different from the
     * local total; for example, money null or -1 leaves TimeBank untouched.
     */
    private static void applyServerCounts(@Nullable Integer money, @Nullable Integer hint, @Nullable Integer brush) {
        int localMoney = TimeBank.getInstance().getValue();
        if (money != null && money >= 0 && localMoney != money) {
            TimeBank.getInstance().setValue(money);
        }
        int localHint = TipManager.getAvailableTipTimes();
        if (hint != null && hint >= 0 && localHint != hint) {
            TipManager.setAvailableTipTimes(hint);
        }
        int localBrush = BrushCounter.getBrushCount();
        if (brush != null && brush >= 0 && localBrush != brush) {
            BrushCounter.setBrushCount(brush);
        }
    }

    /**
     * Each grant queues a partial upload, which sends only the nonzero tallies.
     */
    public static void grantBrushes(int amount) {
        addBrushes(amount);
        TaskManager.submit(new UploadItemsTask(false));
    }

    public static void grantHints(int amount) {
        addHints(amount);
        TaskManager.submit(new UploadItemsTask(false));
    }

    public static void grantCoins(int amount) {
        addCoins(amount);
        TaskManager.submit(new UploadItemsTask(false));
    }

    /**
     * Always a full sync, so uploads started here send all three items and, on success, set the
     * uploaded flag.
     */
    private static void startUpload() {
        TaskManager.submit(new UserItemSync.UploadItemsTask(true));
    }

    /**
     * Returns true when any tally is nonzero and a full upload was queued; false means nothing was
     * pending and nothing was submitted.
     */
    private static boolean uploadIfHasItems() {
        int coins = getCoinCount();
        int hints = getHintCount();
        int brushes = getBrushCount();
        if (coins != 0 || hints != 0 || brushes != 0) {
            startUpload();
            return true;
        }
        return false;
    }

    /**
     * Checks run in this order: pending tallies upload at once; an already completed first upload
     * needs nothing; a known config result uploads now; otherwise the upload is deferred by up to
     * five seconds.
     */
    public static void waitForConfigThenSync() {
        if (uploadIfHasItems()) {
            return;
        }
        if (isItemsUploaded()) {
            return;
        }
        if (KeyValueStore.getDefault().getBoolean("fetch_config_result", false)) {
            startUpload();
            return;
        }
        Logger2.log("Wait for fetch config result.");
        if (retryHandler == null) {
            retryHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message message) {
                    // After the delay, execute() runs whether or not the config has arrived.
                    if (message.what == 51) {
                        UserItemSync.execute();
                    }
                    return true;
                }
            });
        }
        // Sent early by onConfigFetched() once the config result arrives
        retryHandler.sendEmptyMessageDelayed(51, 5000L);
    }

    /**
     * Pulls the server's counts through VersionConfigRequest, applies them locally, and reports
     * TRUE or FALSE to the optional callback.
     */
    static final class FetchItemsTask extends SessionTask {

        private final ItemsCallback callback;

        FetchItemsTask(ItemsCallback callback) {
            super(TaskType.FETCHUSERITEMS);
            this.callback = callback;
        }

        /**
         * retries counts extra attempts, so fetchWithRetry(3) makes up to four requests. The task
         * queue is paused around the request and resumed on success or on the final failure.
         */
        private void fetchWithRetry(int retries) {
            TaskManager.pause();
            new VersionConfigRequest(new ResultCallback<UserItems>() {
                @Override
                public void onResult(boolean success, boolean error, UserItems data) {
                    if (success) {
                        if (data != null) {
                            applyServerCounts(data.getMoney(), data.getHint(), data.getBrush());
                        }
                        TaskManager.resume();
                        if (callback != null) {
                            callback.onResult(Boolean.TRUE);
                        }
                    } else {
                        if (retries == 0) {
                            TaskManager.resume();
                            if (callback != null) {
                                callback.onResult(Boolean.FALSE);
                            }
                        } else {
                            fetchWithRetry(retries - 1);
                        }
                    }
                }
            }).execute();
        }

        @Override
        protected void execute() {
            fetchWithRetry(3);
        }

    }

    static final class UploadItemsTask extends SessionTask {

        /**
         * true sends all three items and, on success, marks the first upload done and adopts the
         * server counts; false only clears the sent deltas.
         */
        private final boolean fullSync;

        public UploadItemsTask(boolean fullSync) {
            super(TaskType.UPLOADUSERITEMS);
            this.fullSync = fullSync;
        }

        /**
         * The list is rebuilt on each attempt, so a retry sends whatever is pending at that
         * moment; with retries 3 there are up to four requests.
         */
        private void uploadWithRetry(int retries) {
            List<ItemSyncTask.SyncItem> items = buildItemList(fullSync);
            // A partial sync with nothing pending returns here, before the queue is paused.
            if (items == null || items.isEmpty()) {
                return;
            }
            TaskManager.pause();
            new ItemSyncTask(items, new ResultCallback<UserItems>() {
                @Override
                public void onResult(boolean success, boolean error, UserItems data) {
                    if (success) {
                        consumeItems(items);
                        if (fullSync) {
                            markItemsUploaded();
                            if (data != null) {
                                applyServerCounts(data.getMoney(), data.getHint(), data.getBrush());
                            }
                        }
                        TaskManager.resume();
                    } else {
                        if (retries > 0) {
                            uploadWithRetry(retries - 1);
                        } else {
                            TaskManager.resume();
                        }
                    }
                }
            }).execute();
        }

        @Override
        protected void execute() {
            uploadWithRetry(3);
        }

    }

    /**
     * Receives TRUE after a successful fetch, and FALSE if items were never uploaded or every
     * attempt failed.
     */
    public interface ItemsCallback {

        void onResult(Boolean result);

    }

}
