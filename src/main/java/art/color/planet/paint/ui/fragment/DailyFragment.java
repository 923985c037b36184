/*
 * Shows the daily picture list, grouped by day, backed by a local table and a paged remote source.
 * queryLocalData and ResponseSaver read the stored days off the main thread and filter them
 * against the newest response date. They then replace dailyEntityList on the main thread and
 * rebuild the rows. queryNewData and queryMoreData each allow one request in flight, tracked by a
 * non-null task field. Their results go through handleResponse, which saves the newest and oldest
 * dates in KeyValueStore for the next request and hands the stored work to ResponseSaver.
 */
package art.color.planet.paint.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.dao.DailyDao;
import art.color.planet.paint.db.entity.DailyDataEntity;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.network.DailyImageTask;
import art.color.planet.paint.remote.model.DailyListData;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.ui.adapter.PaintCategoryListAdapter;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.config.ConfigApi;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DailyFragment extends PaintCategoryListFragment {
    /**
     * A mutable static value that ResponseSaver sends as the analytics "entrance" parameter.
     */
    public static String DAILY_SHOW_ENTRANCE = "channel";

    /**
     * Holds the date of the last successful new-data request; onResume compares it with the
     * current date to refresh once per day.
     */
    private static final String PREF_DAILY_ITEMS_LATEST_REQUEST_DATE = "daily_list_latest_request_date";
    private static final String PREF_DAILY_LIST_RESPONSE_NEWEST_DATE = "daily_list_response_newest_date";
    private static final String PREF_DAILY_LIST_RESPONSE_OLDEST_DATE = "daily_list_response_oldest_date";

    /**
     * A non-null task means a request of that kind is running. Both query methods return early in
     * that case, and each callback resets its field to null.
     */
    private DailyImageTask newConnection = null;
    private DailyImageTask oldConnection = null;

    /**
     * Read and replaced only inside main-thread runnables and lifecycle callbacks, after
     * background work has produced the filtered list.
     */
    List<DailyDataEntity> dailyEntityList = new ArrayList<>();

    /**
     * Turns each day into a title row followed by its picture rows. Days with an empty date, or
     * whose items produce no work items, are dropped entirely, title included.
     */
    final List<PaintCategoryListAdapter.ListItem> dailyItemsToListItems(List<DailyDataEntity> items) {
        List<PaintCategoryListAdapter.ListItem> list = new ArrayList<>();
        if (items == null) {
            return list;
        }
        for (DailyDataEntity item : items) {
            if (TextUtils.isEmpty(item.getDate())) {
                continue;
            }
            List<PaintWorkItem> workItems = toPaintWorkItems(item.getItems(), "daily");
            if (workItems.isEmpty()) {
                continue;
            }
            for (int index = 0; index < workItems.size(); index++) {
                PaintWorkItem workItem = workItems.get(index);
                if (workItem.isNew()) {
                    // The index counts within one day, so the first new picture of every day gets
                    // index 0.
                    workItem.setBehaviorData(new PaintWorkItem.BehaviorData(index, isTabletDevice));
                }
            }
            list.add(new PaintCategoryListAdapter.ListItem(PaintCategoryListAdapter.ItemType.TYPE_TITLE, item.getDate()));
            list.addAll(PaintCategoryListFragment.toListItems(workItems));
        }
        return list;
    }

    /**
     * The input is expected in yyyy-MM-dd format. With responseDate 2019-04-19, a 2019-04-20 entry
     * is dropped, 2019-04-19 becomes the "today" string, and 2019-04-18 becomes "yesterday" with
     * its NEW flags cleared. 2019-04-17 becomes 04-17. The entities are modified in place.
     */
    final List<DailyDataEntity> filterDailyListItems(List<DailyDataEntity> localList, String responseDate) {
        if (localList == null || localList.isEmpty() || TextUtils.isEmpty(responseDate)) {
            return new ArrayList<>();
        } else {
            SimpleDateFormat simpleDateFormatPrecise = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat simpleDateFormatDisplay = new SimpleDateFormat("MM-dd", Locale.US);
            try {
                long responseDateMillis = simpleDateFormatPrecise.parse(responseDate).getTime();
                List<DailyDataEntity> result = new ArrayList<>();
                for (DailyDataEntity dailyItem : localList) {
                    long thisDateMillis = simpleDateFormatPrecise.parse(dailyItem.getDate()).getTime();
                    if (thisDateMillis > responseDateMillis) {
                        // The date is later than responseDate
                        continue;
                    }
                    if (thisDateMillis == responseDateMillis) {
                        // Today
                        dailyItem.setDate(AppContext.getContext().getString(R.string.gvessel_daily_date_today));
                    } else {
                        // Get rid of [NEW] tags
                        for (PaintItem paintItem : dailyItem.getItems()) {
                            // Only the response day keeps NEW badges; every older day loses them.
                            paintItem.isNew = 0;
                        }
                        // The calendar day before the response date counts as yesterday.
                        // Anything older shows as MM-dd, for example 2019-04-18 becomes 04-18.
                        Calendar yesterday = Calendar.getInstance();
                        // The calendar starts at midnight of the parsed response date and steps
                        // back one day, so an exact millisecond match means the previous calendar
                        // day.
                        yesterday.setTimeInMillis(responseDateMillis);
                        yesterday.add(Calendar.DAY_OF_MONTH, -1);
                        if (thisDateMillis == yesterday.getTimeInMillis()) {
                            // YESTERDAY
                            dailyItem.setDate(AppContext.getContext().getString(R.string.gvessel_daily_date_yesterday));
                        } else {
                            // 04-18
                            dailyItem.setDate(simpleDateFormatDisplay.format(simpleDateFormatPrecise.parse(dailyItem.getDate())));
                        }
                    }
                    result.add(dailyItem);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any parse failure, in the response date or in any entry, empties the given list and
            // returns it, so nothing is shown rather than a partial list.
            localList.clear();
            return localList;
        }
    }

    /**
     * Only works while the application context is an OilApplication.
     */
    final DailyDao getDailyListDao() {
        return ((OilApplication)AppContext.getContext()).getPaintRepository().getDatabase().dailyListDataDao();
    }

    public static String getResponseNewestDate() {
        return KeyValueStore.getInstance().getString(PREF_DAILY_LIST_RESPONSE_NEWEST_DATE, "");
    }

    private String getResponseOldestDate() {
        return KeyValueStore.getInstance().getString(PREF_DAILY_LIST_RESPONSE_OLDEST_DATE, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_library_daily_list, container, false);
        initView(root);
        return root;
    }

    /**
     * The dates are stored before anything else, so even an empty response moves the paging
     * window. An empty list still ends the pull-to-refresh or load-more state through the matching
     * refresh call. A non-empty list is saved on the disk executor, and the view updates later
     * from ResultRefresher.
     */
    private void handleResponse(DailyListData response, boolean newData) {
        setResponseNewestDate(response.newestDate);
        setResponseOldestDate(response.oldestDate);

        if (response.dataList == null || response.dataList.isEmpty()) {
            if (newData) {
                mainViewModel.onDailyListResponseDateUpdate();
                refreshViewAfterQueryNewData(true, 0, null, false);
            } else {
                refreshViewAfterQueryMoreData(true, null, true);
            }
            return;
        }

        // A drop response replaces all stored days. Both running tasks are detached and their
        // fields cleared, which also lets the next query start at once.
        boolean clearFirst = response.drop;
        if (clearFirst || newData) {
            mainViewModel.onDailyListResponseDateUpdate();
        }
        if (clearFirst) {
            if (oldConnection != null) {
                oldConnection.clearCallback();
                oldConnection = null;
            }
            if (newConnection != null) {
                newConnection.clearCallback();
                newConnection = null;
            }
        }
        Runnable responseSaver = new ResponseSaver(this, response, clearFirst, newData);
        OilApplication.getExecutors().diskIO().execute(responseSaver);
    }

    /**
     * Returns false for null or empty lists, and true as soon as any item has isNew == 1.
     */
    static boolean isNewItem(List<PaintItem> items) {
        boolean newItem = false;
        if (items != null && !items.isEmpty()) {
            for (PaintItem item : items) {
                if (item.isNew == 1) {
                    newItem = true;
                    break;
                }
            }
        }
        return newItem;
    }

    /**
     * Moves the NEW items to the beginning, rotated by ConfigApi.getUserToken() % NEW items count;
     * the rest keep their order.
     */
    public static List<PaintItem> randomNewItems(List<PaintItem> serverItems) {
        if (!isNewItem(serverItems)) {
            return serverItems;
        }
        List<PaintItem> newItems = new ArrayList<>();
        for (PaintItem item : serverItems) {
            if (item.isNew == 1) {
                newItems.add(item);
            }
        }
        // Changes the caller's list in place and returns that same list.
        serverItems.removeAll(newItems);
        int count = newItems.size();
        if (count > 0) {
            // Example with items [A, B*, C, D*, E*], where * marks NEW, and a token of 4. The NEW
            // items are [B, D, E] and the first pick is 4 % 3 = 1. Inserting at the front from i =
            // 2 down to 0 gives [D, E, B, A, C].
            int indexOfFirstPick = ConfigApi.getUserToken() % count;
            for (int i = count - 1; i >= 0; i--) {
                serverItems.add(0, newItems.get((indexOfFirstPick + i) % count));
            }
        }
        return serverItems;
    }

    private static void setResponseNewestDate(String date) {
        KeyValueStore.getInstance().putString(PREF_DAILY_LIST_RESPONSE_NEWEST_DATE, date);
    }

    private void setResponseOldestDate(String date) {
        KeyValueStore.getInstance().putString(PREF_DAILY_LIST_RESPONSE_OLDEST_DATE, date);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by refreshPartPaintList while the fragment was not resumed, so the skipped rebuild
        // is done once now.
        if (needRebuildWholePaintData) {
            needRebuildWholePaintData = false;
            refreshViewAfterLoadLocalData(true, dailyItemsToListItems(dailyEntityList));
        }
        String latestRequestDate = KeyValueStore.getInstance().getString(PREF_DAILY_ITEMS_LATEST_REQUEST_DATE, "");
        // Triggers a new-data request when the last successful one was not made on the current
        // date, including the first run, when the stored value is empty.
        if (!TextUtils.equals(latestRequestDate, UiUtils.currentDate())) {
            // Refresh to see if other dailyList available
            recyclerView.refresh(true);
        }
    }

    @Override
    protected void queryLocalData() {
        // The database read and date filtering run on the disk executor; only the list replacement
        // and view rebuild run on the main thread.
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                String responseDate = getResponseNewestDate();
                final List<DailyDataEntity> filtered = filterDailyListItems(getDailyListDao().getAll(), responseDate);
                OilApplication.getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        dailyEntityList.clear();
                        dailyEntityList.addAll(filtered);
                        refreshViewAfterLoadLocalData(true, dailyItemsToListItems(dailyEntityList));
                    }
                });
            }
        });
    }

    @Override
    protected void queryMoreData() {
        if (oldConnection != null) {
            // Already has a query action running, no need for another one
            return;
        }
        // Both the oldest and newest stored dates go to the task. The boolean true marks this as a
        // load-more request, unlike queryNewData.
        String oldestDate = getResponseOldestDate();
        String newestDate = getResponseNewestDate();
        oldConnection = new DailyImageTask(newestDate, oldestDate, true, new ResultCallback<DailyListData>() {
            @Override
            public void onResult(boolean success, boolean cancelled, DailyListData response) {
                // The field is cleared before handling, so handleResponse can start another
                // request and the guard does not block the next scroll.
                oldConnection = null;
                if (success && response != null) {
                    handleResponse(response, false);
                } else {
                    refreshViewAfterQueryMoreData(false, null, false);
                }
            }
        });
        oldConnection.execute();
    }

    @Override
    protected void queryNewData() {
        if (newConnection != null) {
            // Already has a query action running, no need for another one
            return;
        }
        final String today = UiUtils.currentDate();
        String oldestDate = getResponseOldestDate();
        String newestDate = getResponseNewestDate();
        newConnection = new DailyImageTask(newestDate, oldestDate, false, new ResultCallback<DailyListData>() {
            @Override
            public void onResult(boolean success, boolean cancelled, DailyListData response) {
                newConnection = null;
                if (success && response != null) {
                    // The request date is recorded only on success, so a failed request is retried
                    // on the next onResume.
                    KeyValueStore.getInstance().putString(PREF_DAILY_ITEMS_LATEST_REQUEST_DATE, today);
                    handleResponse(response, true);
                } else {
                    refreshViewAfterQueryNewData(false, 0, null, false);
                }
            }
        });
        newConnection.execute();
    }

    @Override
    protected void refreshPartPaintList(@NonNull Map<String, PaintDataEntity> updatedEntities) {
        // A rebuild while the fragment is not resumed is deferred, and onResume performs it.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            needRebuildWholePaintData = true;
            return;
        }
        refreshViewAfterLoadLocalData(true, dailyItemsToListItems(dailyEntityList));
    }

}
