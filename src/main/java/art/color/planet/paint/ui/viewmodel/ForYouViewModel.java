/*
 * Keeps the "for_you" recommendation feed as an in-memory list of paint items, first filled from
 * the local database and then refreshed or extended over the network. loadLocalData reads cached
 * rows on the disk executor and applies them on the main thread. loadNewData fetches from cursor 0
 * and loadMoreData continues from the saved cursor; both persist the returned version code and
 * cursor in KeyValueStore. Only one request of each kind runs at a time. A response with drop set
 * replaces the list, detaches the other pending request and rewrites the channel's rows. Callers
 * get results through LoadCallback, which receives the shared list itself.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintListDataEntity;
import art.color.planet.paint.network.AppInfoRequest;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.RecommendData;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ForYouViewModel extends BaseViewModel {

    /**
     * LOADFAILED_BUSY means a request of the same kind is still pending; LOADFAILED_NETERROR
     * covers both an unsuccessful request and a null response.
     */
    public enum LoadResult {
        LOADSUCCESS, LOADFAILED_BUSY, LOADFAILED_NETERROR;
        public boolean isSuccess () {
            return this == LOADSUCCESS;
        }
    }

    public interface LoadCallback {
        /**
         * On success, result is the view model's own paintItems list, not a copy, so receivers see
         * later changes; on failure it is null and didLoadAll is false.
         */
        void onResult (LoadResult ret, List<PaintItem> result, boolean didLoadAll);
    }

    /**
     * Cleared and refilled by a local load or a drop response, and appended to by a non-drop
     * loadMoreData.
     */
    final List<PaintItem> paintItems = new ArrayList<>();
    /**
     * Becomes true once the first local load is applied on the main thread; until then
     * needAutoQueryNewData returns false.
     */
    boolean didLocalDataLoaded = false;

    /**
     * Non-null while a request is in flight; each one is the busy flag for its load method and is
     * nulled at the start of its own response.
     */
    private AppInfoRequest queryNewConnection;
    private AppInfoRequest queryMoreConnection;
    private final String channelId = "for_you";

    /**
     * These two keys keep the paging position across launches, unlike the last-success time below,
     * which lives only in memory.
     */
    private static final String PREV_FORYOU_LIST_CURSOR_SPKEY = "prev_foryou_list_cursor_spkey";
    private static final String PREV_FORYOU_LIST_DATE_SPKEY = "prev_foryou_list_date_spkey";

    /**
     * Returns 0 when nothing is saved, so a first loadMoreData sends the same cursor as
     * loadNewData.
     */
    private long getLatestCursor () {
        return KeyValueStore.getInstance().getLong(PREV_FORYOU_LIST_CURSOR_SPKEY, 0);
    }

    private String getLatestRecomVersionCode () {
        return KeyValueStore.getInstance().getString(PREV_FORYOU_LIST_DATE_SPKEY, "");
    }

    /**
     * Both values are overwritten together after every successful response, new or more, so a new
     * load also moves the cursor that loadMoreData continues from.
     */
    private void resetLatestVersionAndCursor (String newVersionCode, long newCursor) {
        KeyValueStore.getInstance().putString(PREV_FORYOU_LIST_DATE_SPKEY, newVersionCode);
        KeyValueStore.getInstance().putLong(PREV_FORYOU_LIST_CURSOR_SPKEY, newCursor);
    }

    /**
     * Static, so the time is shared by all instances and outlives view model recreation, but it
     * starts at 0 in a new process; that makes the first needAutoQueryNewData after a local load
     * return true.
     */
    private static long latestSuccessfulLoadDataTimeMillis = 0;

    private long readLatestSuccessfulLoadDataTime () {
        return latestSuccessfulLoadDataTimeMillis;
    }

    private void storeLatestSuccessfulLoadDataTime (long newMillis) {
        // Negative input is stored as 0.
        latestSuccessfulLoadDataTimeMillis = Math.max(0, newMillis);
    }

    public ForYouViewModel(@NonNull Application application, PaintRepository repository) {
        super(application, repository);
    }

    @NonNull
    private List<PaintListDataEntity> transToPaintData (@Nullable List<PaintItem> paintItem) {
        if (paintItem == null || paintItem.isEmpty()) {
            return new ArrayList<>();
        }
        List<PaintListDataEntity> list = new ArrayList<>();
        for (PaintItem item : paintItem) {
            PaintListDataEntity entity = new PaintListDataEntity(item, channelId);
            list.add(entity);
        }
        return list;
    }

    /**
     * Null or empty input gives an empty list; each entity becomes a new PaintItem.
     */
    final List<PaintItem> transToPaintItems (List<PaintListDataEntity> paintItem) {
        List<PaintItem> list = new ArrayList<>();
        if (paintItem != null && !paintItem.isEmpty()) {
            for (PaintListDataEntity entity : paintItem) {
                PaintItem item = new PaintItem(entity);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Empty lists are skipped, so a drop response with no items clears memory but leaves the
     * database rows as they were.
     */
    private void updateLocalData(@NonNull List<PaintListDataEntity> list, final boolean reset) {
        if (list.isEmpty()) {
            return;
        }
        // Writes run on the disk IO executor and are not awaited; callers are told of success
        // before the writes finish.
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (reset) {
                    mDataRepository.getDatabase().paintListDataDao().replaceByChannel(list);
                } else {
                    mDataRepository.getDatabase().paintListDataDao().insertList(list);
                }
            }
        });
    }

    public void loadLocalData(final LoadCallback callback) {
        Timber.d("request local");
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Read on the disk executor; the result is applied on the main thread, so this
                // path touches paintItems only there.
                final List<PaintListDataEntity> list = mDataRepository.getPaintListByKey(channelId);
                OilApplication.getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A local load always reports LOADSUCCESS with didLoadAll false, even when
                        // the cache is empty.
                        didLocalDataLoaded = true;
                        paintItems.clear();
                        paintItems.addAll(transToPaintItems(list));
                        if (callback != null) {
                            callback.onResult(LoadResult.LOADSUCCESS, paintItems, false);
                        }
                    }
                });
            }
        });
    }

    public void loadMoreData(final LoadCallback callback) {
        // A second call while a more-request is pending fails at once with LOADFAILED_BUSY instead
        // of being queued.
        if (queryMoreConnection != null) {
            if (callback != null) {
                callback.onResult(LoadResult.LOADFAILED_BUSY, null, false);
            }
            return;
        }
        Timber.d("request more");
        // Continues from the saved version code and cursor: if the last response stored cursor 40,
        // this request sends 40.
        queryMoreConnection = new AppInfoRequest(getLatestRecomVersionCode(), getLatestCursor(), new ResultCallback<RecommendData>() {
            @Override
            public void onResult(boolean success, boolean isRebuild, RecommendData data) {
                // Cleared first so the callback below can start the next page.
                queryMoreConnection = null;
                if (success && data != null) {
                    RecommendData.ForYouListData forYouListData = data.recommend;
                    resetLatestVersionAndCursor(forYouListData.recomVersionCode, forYouListData.cursor);
                    storeLatestSuccessfulLoadDataTime(TimeUtils.currentTimeMillis());

                    List<PaintItem> items = forYouListData.collectImageItems();
                    // With drop set, the list is replaced rather than appended, and the pending
                    // new-request's callback is cleared so its later result cannot touch the list.
                    if (forYouListData.drop) {
                        if (queryNewConnection != null) {
                            queryNewConnection.clearCallback();
                            queryNewConnection = null;
                        }
                        paintItems.clear();
                        paintItems.addAll(items);
                        updateLocalData(transToPaintData(items), true);
                    } else {
                        // Appended items are inserted without clearing the channel's existing
                        // rows.
                        paintItems.addAll(items);
                        updateLocalData(transToPaintData(items), false);
                    }
                    if (callback != null) {
                        callback.onResult(LoadResult.LOADSUCCESS, paintItems, forYouListData.didLoadAll);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(LoadResult.LOADFAILED_NETERROR, null, false);
                    }
                }
            }
        });
        // The field is assigned before execute, so the busy check already holds while the request
        // runs.
        queryMoreConnection.execute();
    }

    public void loadNewData(final LoadCallback callback) {
        if (queryNewConnection != null) {
            if (callback != null) {
                callback.onResult(LoadResult.LOADFAILED_BUSY, null, false);
            }
            return;
        }
        Timber.d("request new");
        // Always requests from cursor 0, with the saved version code.
        queryNewConnection = new AppInfoRequest(getLatestRecomVersionCode(), 0, new ResultCallback<RecommendData>() {
            @Override
            public void onResult(boolean success, boolean isRebuild, RecommendData data) {
                queryNewConnection = null;
                if (success && data != null) {
                    RecommendData.ForYouListData forYouListData = data.recommend;
                    resetLatestVersionAndCursor(forYouListData.recomVersionCode, forYouListData.cursor);
                    storeLatestSuccessfulLoadDataTime(TimeUtils.currentTimeMillis());

                    List<PaintItem> items = forYouListData.collectImageItems();
                    // Only a drop response changes the list; otherwise the items are not added and
                    // the callback gets paintItems unchanged, although the cursor and version were
                    // already updated above.
                    if (forYouListData.drop) {
                        if (queryMoreConnection != null) {
                            queryMoreConnection.clearCallback();
                            queryMoreConnection = null;
                        }
                        paintItems.clear();
                        paintItems.addAll(items);
                        updateLocalData(transToPaintData(items), true);
                    }
                    if (callback != null) {
                        callback.onResult(LoadResult.LOADSUCCESS, paintItems, forYouListData.didLoadAll);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(LoadResult.LOADFAILED_NETERROR, null, false);
                    }
                }
            }
        });
        queryNewConnection.execute();
    }

    public boolean needAutoQueryNewData () {
        // 600000 ms is ten minutes: if the last success was 9 minutes ago this returns false, and
        // at 10 minutes or more it returns true.
        final long NO_QUERY_PERIOD_MILLIS = 600000L; //连续多久不请求就自动查询最新一页
        long latestSuccessfulRequestMills = readLatestSuccessfulLoadDataTime();
        if (didLocalDataLoaded
                && TimeUtils.currentTimeMillis() - latestSuccessfulRequestMills >= NO_QUERY_PERIOD_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * Lets the screen decide on resume whether to call loadNewData; it starts no request itself.
     */
    public boolean onResume () {
        return needAutoQueryNewData();
    }

    /**
     * Re-delivers the current list only when no request of either kind is pending; otherwise the
     * callback is never called.
     */
    public void rebuildWholePaintData (LoadCallback callback) {
        if (queryNewConnection == null && queryMoreConnection == null && callback != null) {
            callback.onResult(LoadResult.LOADSUCCESS, paintItems, false);
        }
    }

    /**
     * Pending requests have their callbacks cleared, and both fields are reset.
     */
    public void onDestroyView () {
        if (queryNewConnection != null) {
            queryNewConnection.clearCallback();
            queryNewConnection = null;
        }
        if (queryMoreConnection != null) {
            queryMoreConnection.clearCallback();
            queryMoreConnection = null;
        }
    }
}
