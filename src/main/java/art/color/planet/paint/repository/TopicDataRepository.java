/*
 * Keeps the app's topic catalogue in a LinkedHashMap whose order is the display order, and exposes
 * it as two LiveData lists: topics not yet unlocked and topics already unlocked. On creation the
 * map is filled from the database on the disk executor and swapped in on the main thread. Paged
 * network fetches merge each page into a copy of the map, write it to the database, and then
 * replace the map on the main thread. Paging cursors, a run-once flag and the last topic-update
 * payload are kept in preferences. Topic ids from that payload and finished paint ids from a
 * database LiveData filter and annotate both lists.
 */
package art.color.planet.paint.repository;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.request.TopicListConnection;
import art.color.planet.paint.request.TopicUpdateConnection;
import art.color.planet.paint.request.bean.TopicDetailData;
import art.color.planet.paint.request.bean.TopicListData;
import art.color.planet.paint.request.bean.TopicUpdateData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.utils.GVPreferenceHelper;
import com.calvara.app.config.GVConfig;
import com.calvara.app.framework.GVApplication;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TopicDataRepository {
    /**
     * Preference keys for the two paging cursors, the serialized update payload and the flag set
     * once a full-list load succeeds.
     */
    private static final String QUERY_TOPIC_OLD_CURSOR = "query_topic_old_cursor";
    private static final String QUERY_TOPIC_NEW_CURSOR = "query_topic_new_cursor";
    private static final String TOPIC_UPDATE_DATA = "topic_update_data";
    private static final String DID_LOAD_ALL_LIST = "did_load_all_topic_list";
    private static final int QUERY_TOPIC_LIMIT = 10;
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built
     * repository.
     */
    private static volatile TopicDataRepository sInstance;
    final AppDatabase database;
    /**
     * Single-flight guards: each is set when a fetch of that kind starts and cleared in its
     * callback, so a second request is refused rather than queued.
     */
    boolean newTopicQuerying = false;
    boolean oldTopicQuerying = false;
    private boolean topicUpdateQuerying = false;
    /**
     * Non-null only while a full-list load is running, which keeps queryAllListIfNeeded from
     * starting a second one.
     */
    TopicListConnection loadAllConnection;
    /**
     * Insertion order is display order, and each entity's orderId mirrors its position. The map is
     * replaced whole by ReplaceTopicMapRunnable and cleared and refilled by syncTopicList.
     */
    LinkedHashMap<String, TopicDataEntity> topicDataEntityMap = new LinkedHashMap<>();
    private TopicUpdateData topicUpdateData;
    MutableLiveData<List<TopicItemData>> allTopicItemDataListLiveData = new MutableLiveData<>();
    MediatorLiveData<List<TopicItemData>> purchasedTopicItemDataListLiveData = new MediatorLiveData<>();
    /**
     * Topic ids taken from update events with eventId 1; both list builders skip these topics.
     */
    private Set<String> offlineTopicSet = new HashSet<>();
    /**
     * Close times are read as calendar days, so a topic closes at midnight, default time zone, at
     * the start of its close date.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Last list of finished paint ids from the database observer; null until its first emission,
     * and while null updatePaintedIds does nothing.
     */
    List<String> finishedPaintDataIdList;
    /**
     * Becomes true after the first database load, and only then may the full-list load start.
     */
    private Boolean didLoadEntities = false;

    /**
     * Snapshot of one entity for display, with fields copied at construction, so later changes to
     * the entity are not seen until the lists are rebuilt.
     */
    public static class TopicItemData {
        private TopicDataEntity topicDataEntity;
        private String title;
        private int hot;
        private int price;
        private int finishCount;
        private int imageCount;
        private boolean unlocked;
        private long unlockedTime;
        private String lastFinishedId;
        private int thumbId;
        private String thumbUrl;
        private int topicImageColor = -1;

        private TopicItemData(TopicDataEntity topicDataEntity) {
            this.topicDataEntity = topicDataEntity;
            // The name is a language map, resolved to a single string here.
            title = Utils.getLanguageTextFromMap(this.topicDataEntity.getName());
            hot = this.topicDataEntity.getHot();
            price = this.topicDataEntity.getPrice();
            finishCount = this.topicDataEntity.getFinishCount();
            imageCount = this.topicDataEntity.getImageCount();
            unlocked = this.topicDataEntity.isUnlocked();
            unlockedTime = this.topicDataEntity.getUnlockedTime();
            lastFinishedId = this.topicDataEntity.getLastFinishedId();
            List<String> thumbUrlList = this.topicDataEntity.getThumbUrlList();
            // The thumb list must not be empty, or the modulo divides by zero. For example, a
            // token of 7 with three URLs picks index 1, so a given user sees the same thumbnail
            // each time.
            thumbId = GVConfig.getTestUserToken() % thumbUrlList.size();
            thumbUrl = thumbUrlList.get(thumbId);
        }

        //<editor-fold desc="getters&setters">
        public String getTitle() {
            return title;
        }

        public int getHot() {
            return hot;
        }

        public int getFinishCount() {
            return finishCount;
        }

        public int getImageCount() {
            return imageCount;
        }

        public String getLastFinishedId() {
            return lastFinishedId;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public int getThumbId() {
            return thumbId;
        }

        public String getId() {
            return topicDataEntity.getId();
        }

        public long getUnlockedTime() {
            return unlockedTime;
        }

        /**
         * Derived from the image count rather than the copied price field: 12 images give 1200.
         * queryPrice uses the same rule.
         */
        public int getPrice() {
            return this.imageCount * 100;
        }

        public void setTopicImageColor(int topicImageColor) {
            this.topicImageColor = topicImageColor;
        }

        public boolean isUnlocked() {
            return unlocked;
        }

        public int getTopicImageColor() {
            return topicImageColor;
        }

        /**
         * Compares the copied display fields only; the entity, thumbId, unlockedTime and
         * topicImageColor are ignored, so two items that differ only in those count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TopicItemData that = (TopicItemData) o;
            return hot == that.hot && price == that.price && finishCount == that.finishCount && imageCount == that.imageCount && unlocked == that.unlocked && Objects.equals(title, that.title) && Objects.equals(lastFinishedId, that.lastFinishedId) && Objects.equals(thumbUrl, that.thumbUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, hot, price, finishCount, imageCount, unlocked, lastFinishedId, thumbUrl);
        }

        @Override
        public String toString() {
            return "TopicItemData{" + "title='" + title + '\'' + ", hot=" + hot + ", price=" + price + ", finishCount=" + finishCount + ", imageCount=" + imageCount + ", unlocked=" + unlocked + ", lastFinishedId='" + lastFinishedId + '\'' + ", thumbUrl='" + thumbUrl + '\'' + '}';
        }
//</editor-fold>
    }

    /**
     * Reports whether the fetch succeeded and whether the map was replaced, along with the rebuilt
     * list (null on failure).
     */
    public interface OnQueryFinishListener {
        void onFinish(boolean success, boolean changed, List<TopicItemData> topicItemDataList);
    }

    /**
     * Builds the list of topics not yet unlocked, in map order. Null entries, topics in
     * offlineTopicSet and topics past their close date are left out.
     */
    final List<TopicItemData> createAllTopicItemDataList() {
        List<TopicItemData> list = new ArrayList<>();
        for (Map.Entry<String, TopicDataEntity> entry : topicDataEntityMap.entrySet()) {
            TopicDataEntity value = entry.getValue();
            if (value == null) continue;
            if (offlineTopicSet.contains(value.getId())) continue;
            if (value.isUnlocked()) continue;
            // An empty close time means the topic never closes. A value that fails to parse is
            // caught and ignored, so that topic stays listed.
            if (!TextUtils.isEmpty(value.getCloseTime())) {
                try {
                    long time = dateFormat.parse(value.getCloseTime()).getTime();
                    if (time < System.currentTimeMillis()) {
                        continue;
                    }
                } catch (Exception e) {
                }
            }
            list.add(new TopicItemData(value));
        }
        return list;
    }

    /**
     * Merges one fetched page into a copy of the map. The copy then goes through
     * InsertTopicEntitiesRunnable and ReplaceTopicMapRunnable before subclasses get onQueryResult.
     * Failure and empty pages call onQueryResult directly on the thread that called finish.
     */
    abstract class TopicListCallback implements FetchCallback<TopicListData> {
        private boolean isNewQuery;

        public TopicListCallback(boolean newQuery) {
            isNewQuery = newQuery;
        }

        @Override
        public void finish(boolean success, boolean notModified, TopicListData data) {
            // On failure or no data, nothing changes, including the cursors.
            if (!success || data == null) {
                onQueryResult(false, false, null);
                return;
            }
            // An empty page leaves the map and cursors alone and reports success with changed
            // false and the current list.
            if (data.topicList.isEmpty()) {
                onQueryResult(true, false, createAllTopicItemDataList());
                return;
            }
            // For an old-topic query the existing topics come first and fetched ones are added
            // after them. For a new-topic query the fetched topics lead and the old ones follow;
            // putAll never moves keys already present. With existing A,B and a fetched page C,A, a
            // new query gives C,A,B and an old query gives A,B,C.
            LinkedHashMap<String, TopicDataEntity> map = new LinkedHashMap<>();
            if (!isNewQuery) {
                map.putAll(topicDataEntityMap);
            }
            for (TopicListData.Topic topic : data.topicList) {
                // Entities already in the map are updated in place, so these shared objects change
                // before the swap happens.
                TopicDataEntity entity = topicDataEntityMap.get(topic.id);
                if (entity != null) {
                    entity.updateWithTopic(topic);
                } else {
                    entity = new TopicDataEntity(topic);
                }
                map.put(entity.getId(), entity);
            }
            if (isNewQuery) {
                map.putAll(topicDataEntityMap);
            }
            // orderId is rewritten to match the merged order, 0..n-1, so the database copy holds
            // the same order.
            int index = 0;
            for (TopicDataEntity entity : map.values()) {
                entity.setOrderId(index);
                index++;
            }
            // Both cursors are saved before the database write starts, so a later query can page
            // on from here even while that write is pending.
            setNewCursor(data.nextCursor.newCursor);
            setOldCursor(data.nextCursor.oldCursor);
            OilApplication.getAppExecutors().diskIO().execute(new InsertTopicEntitiesRunnable(this, map));
        }

        protected abstract void onQueryResult(boolean success, boolean changed, List<TopicItemData> dataList);
    }

    /**
     * Writes the merged entities on the disk executor and only then hands off to the main thread,
     * so the map is swapped only after the rows are written.
     */
    class InsertTopicEntitiesRunnable implements Runnable {
        final TopicListCallback callback;
        final LinkedHashMap<String, TopicDataEntity> map;

        InsertTopicEntitiesRunnable(TopicListCallback c, LinkedHashMap<String, TopicDataEntity> m) {
            callback = c;
            map = m;
        }

        @Override
        public void run() {
            database.topicDataDao()
                    .insertTopicDataEntityList(new ArrayList<>(map.values()));
            OilApplication.getAppExecutors().mainThread()
                    .execute(new ReplaceTopicMapRunnable(this));
        }
    }

    /**
     * Runs on the main thread, where topicDataEntityMap is read and replaced.
     */
    class ReplaceTopicMapRunnable implements Runnable {
        final InsertTopicEntitiesRunnable insertRunnable;

        ReplaceTopicMapRunnable(InsertTopicEntitiesRunnable i) {
            insertRunnable = i;
        }

        @Override
        public void run() {
            // This swap is the only point where a fetched page becomes visible to the list
            // builders.
            // Another page may have been swapped in since this merge began; its topics are kept in
            // the place that page gave them.
            LinkedHashMap<String, TopicDataEntity> map = insertRunnable.map;
            // A merge is needed only if the current map holds keys missing from this page's map.
            // For a new query this page's order leads and the missing entries are appended; for an
            // old query the current order leads, with this page's entries updated in place and its
            // new ones appended.
            if (!map.keySet().containsAll(topicDataEntityMap.keySet())) {
                LinkedHashMap<String, TopicDataEntity> merged = new LinkedHashMap<>();
                if (insertRunnable.callback.isNewQuery) {
                    merged.putAll(map);
                    for (Map.Entry<String, TopicDataEntity> entry : topicDataEntityMap.entrySet()) {
                        if (!merged.containsKey(entry.getKey())) {
                            merged.put(entry.getKey(), entry.getValue());
                        }
                    }
                } else {
                    merged.putAll(topicDataEntityMap);
                    merged.putAll(map);
                }
                // The combined order differs from what was written before, so it is renumbered and
                // all of it is written again.
                int index = 0;
                for (TopicDataEntity entity : merged.values()) {
                    entity.setOrderId(index);
                    index++;
                }
                final List<TopicDataEntity> all = new ArrayList<>(merged.values());
                OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        database.topicDataDao().insertTopicDataEntityList(all);
                    }
                });
                map = merged;
            }
            topicDataEntityMap = map;
            insertRunnable.callback.onQueryResult(true, true,
                    createAllTopicItemDataList());
        }
    }

    /**
     * Result handler for the full-list load.
     */
    class LoadAllTopicCallback extends TopicListCallback {
        LoadAllTopicCallback(boolean newQuery) {
            super(newQuery);
        }

        @Override
        protected void onQueryResult(boolean success, boolean changed, List<TopicItemData> dataList) {
            // Cleared on every outcome so a later call can retry after a failure.
            loadAllConnection = null;
            if (success) {
                // Set only on success, so a failed load is tried again on a later
                // queryTopicUpdate.
                GVPreferenceHelper.getDefault().putBoolean(DID_LOAD_ALL_LIST, true);
                allTopicItemDataListLiveData.postValue(
                        createAllTopicItemDataList());
                purchasedTopicItemDataListLiveData
                        .postValue(createPurchasedTopicItemDataList());
            }
        }
    }

    /**
     * Clears newTopicQuerying on every outcome, so queryNewTopic can run again, then passes the
     * result to the optional listener.
     */
    class NewTopicQueryCallback extends TopicListCallback {
        final OnQueryFinishListener finishListener;

        NewTopicQueryCallback(boolean newQuery, OnQueryFinishListener listener) {
            super(newQuery);
            finishListener = listener;
        }

        @Override
        protected void onQueryResult(boolean success, boolean changed, List<TopicItemData> dataList) {
            newTopicQuerying = false;
            if (finishListener != null) {
                finishListener.onFinish(success, changed, dataList);
            }
        }
    }

    /**
     * Same as NewTopicQueryCallback, but for older pages and the oldTopicQuerying guard.
     */
    class OldTopicQueryCallback extends TopicListCallback {
        final OnQueryFinishListener finishListener;

        OldTopicQueryCallback(boolean newQuery, OnQueryFinishListener listener) {
            super(newQuery);
            finishListener = listener;
        }

        @Override
        protected void onQueryResult(boolean success, boolean changed, List<TopicItemData> dataList) {
            oldTopicQuerying = false;
            if (finishListener != null) {
                finishListener.onFinish(success, changed, dataList);
            }
        }
    }

    /**
     * Builds the list of unlocked topics that are not in offlineTopicSet. Close dates do not apply
     * to it.
     */
    final List<TopicItemData> createPurchasedTopicItemDataList() {
        List<TopicItemData> list = new ArrayList<>();
        for (Map.Entry<String, TopicDataEntity> entry : topicDataEntityMap.entrySet()) {
            TopicDataEntity value = entry.getValue();
            if (value == null) continue;
            if (offlineTopicSet.contains(value.getId())) continue;
            if (value.isUnlocked()) {
                list.add(new TopicItemData(value));
            }
        }
        // Newest unlock first: unlock times 9 and 5 list the topic unlocked at 9 first.
        Collections.sort(list, new Comparator<TopicItemData>() {
            @Override
            public int compare(TopicItemData o1, TopicItemData o2) {
                return Long.compare(o2.getUnlockedTime(), o1.getUnlockedTime());
            }
        });

        return list;
    }

    /**
     * appDatabase is used only by the call that creates the instance; later arguments are ignored.
     */
    public static TopicDataRepository getInstance(AppDatabase appDatabase) {
        if (sInstance == null) {
            synchronized (TopicDataRepository.class) {
                if (sInstance == null) {
                    sInstance = new TopicDataRepository(appDatabase);
                }
            }
        }
        return sInstance;
    }

    private TopicDataRepository(AppDatabase appDatabase) {
        database = appDatabase;
        // Restores the saved update payload, defaulting to no events, so offlineTopicSet is filled
        // before the first list is built.
        setTopicUpdateData(getTopicUpdateData());
        syncTopicList();

        // MediatorLiveData only feeds its sources while it has an active observer, so finished ids
        // come in while the purchased list is being observed.
        purchasedTopicItemDataListLiveData.addSource(database.paintDataDao().queryTopicFinishedPaintDataId(),
                new Observer<List<String>>() {
                    @Override
                    public void onChanged(List<String> strings) {
                        // An identical list skips re-annotating the entities and posting a new
                        // list.
                        if (finishedPaintDataIdList != null && finishedPaintDataIdList.equals(strings)) {
                            return;
                        }
                        finishedPaintDataIdList = strings;
                        updatePaintedIds();

                        purchasedTopicItemDataListLiveData.postValue(createPurchasedTopicItemDataList());
                    }
                });
    }

    /**
     * The full-list load runs at most once per install. It needs the first database load to be
     * done, no load already running, a first-launch version code of 39 or less, and the saved flag
     * unset.
     */
    private void queryAllListIfNeeded() {
        if (!didLoadEntities) return;
        if (loadAllConnection != null) {
            return;
        }
        if (GVApplication.getFirstLaunchInfo().getAppVersionCode() > 39) {
            return;
        }
        if (GVPreferenceHelper.getDefault().getBoolean(DID_LOAD_ALL_LIST, false)) {
            return;
        }
        // Uses the new-query merge, so every fetched topic leads and any cached topic not returned
        // is kept after them.
        loadAllConnection = new TopicListConnection(new LoadAllTopicCallback(true));
        loadAllConnection.start();
    }

    /**
     * Rebuilds the list synchronously when topics are loaded, so a new observer gets current
     * filtering at once. While the map is empty the value stays as it was until syncTopicList
     * posts.
     */
    public LiveData<List<TopicItemData>> getPurchasedTopicItemDataListLiveData() {
        if (!topicDataEntityMap.isEmpty()) {
            List<TopicItemData> list = createPurchasedTopicItemDataList();
            purchasedTopicItemDataListLiveData.setValue(list);
        }
        return purchasedTopicItemDataListLiveData;
    }

    public LiveData<List<TopicItemData>> getAllTopicItemDataListLiveData() {
        if (!topicDataEntityMap.isEmpty()) {
            List<TopicItemData> list = createAllTopicItemDataList();
            allTopicItemDataListLiveData.setValue(list);
        }
        return allTopicItemDataListLiveData;
    }

    /**
     * Cursors default to an empty string when nothing is saved. Both are sent with every page
     * query, new or old.
     */
    private String getOldCursor() {
        return GVPreferenceHelper.getDefault().getString(QUERY_TOPIC_OLD_CURSOR, "");
    }

    private void setOldCursor(String cursor) {
        GVPreferenceHelper.getDefault().putString(QUERY_TOPIC_OLD_CURSOR, cursor);
    }

    public String getNewCursor() {
        return GVPreferenceHelper.getDefault().getString(QUERY_TOPIC_NEW_CURSOR, "");
    }

    private void setNewCursor(String cursor) {
        GVPreferenceHelper.getDefault().putString(QUERY_TOPIC_NEW_CURSOR, cursor);
    }

    /**
     * Also a trigger for the pending full-list load. Update fetches are single-flight, and on
     * failure the previous payload stays in force.
     */
    public void queryTopicUpdate() {
        queryAllListIfNeeded();
        if (topicUpdateQuerying) {
            return;
        }
        topicUpdateQuerying = true;
        TopicUpdateConnection connection = new TopicUpdateConnection(new FetchCallback<TopicUpdateData>() {
            @Override
            public void finish(boolean success, boolean notModified, TopicUpdateData data) {
                topicUpdateQuerying = false;
                if (!success || data == null) {
                    return;
                }
                topicUpdate(data);
            }
        });
        connection.start();
    }

    /**
     * Parsed lazily from preferences, falling back to a JSON object with an empty events array
     * when nothing is saved.
     */
    private TopicUpdateData getTopicUpdateData() {
        if (topicUpdateData == null) {
            topicUpdateData = new Gson()
                    .fromJson(GVPreferenceHelper.getDefault().getString(TOPIC_UPDATE_DATA, "{\"events\":[]}")
                            , TopicUpdateData.class);
        }
        return topicUpdateData;
    }

    /**
     * Replaces the payload, rebuilds offlineTopicSet from scratch so events dropped from the new
     * payload no longer hide topics, and saves it.
     */
    private void setTopicUpdateData(TopicUpdateData val) {
        topicUpdateData = val;
        offlineTopicSet.clear();
        for (TopicUpdateData.Event next : topicUpdateData.eventList) {
            if (next.eventId != 1) {
                continue;
            }
            offlineTopicSet.add(next.topicId);
        }
        GVPreferenceHelper.getDefault().putString(TOPIC_UPDATE_DATA, new Gson().toJson(topicUpdateData));
    }

    /**
     * Reads every entity on the disk executor and rebuilds the map on the main thread, dropping
     * anything merged in memory but not yet written.
     */
    private void syncTopicList() {
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<TopicDataEntity> entities = database.topicDataDao().queryTopicDataEntityList();
                OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        topicDataEntityMap.clear();
                        for (TopicDataEntity entity : entities) {
                            topicDataEntityMap.put(entity.getId(), entity);
                        }
                        // The first completed load is the point at which a pending full-list load
                        // may begin.
                        if (!didLoadEntities) {
                            didLoadEntities = true;
                            queryAllListIfNeeded();
                        }
                        // Fresh entities have no finished ids yet, so they are applied again
                        // before the lists are posted.
                        updatePaintedIds();
                        allTopicItemDataListLiveData.postValue(createAllTopicItemDataList());
                        purchasedTopicItemDataListLiveData.postValue(createPurchasedTopicItemDataList());
                    }
                });
            }
        });
    }

    /**
     * With an empty map nothing is posted; the next syncTopicList posts lists that already use the
     * new filter.
     */
    private void topicUpdate(TopicUpdateData topicUpdateData) {
        setTopicUpdateData(topicUpdateData);
        if (topicDataEntityMap.isEmpty()) {
            return;
        }
        allTopicItemDataListLiveData.setValue(createAllTopicItemDataList());
        purchasedTopicItemDataListLiveData.setValue(createPurchasedTopicItemDataList());
    }

    /**
     * Resets every entity's finished ids, then assigns each finished id to the first entity in map
     * order whose detail list contains it. The labelled break stops the search there, so an id
     * found in two topics counts only for the first.
     */
    private void updatePaintedIds() {
        if (finishedPaintDataIdList == null) return;
        for (TopicDataEntity entity : topicDataEntityMap.values()) {
            entity.clearFinishedIdList();
        }
        for (String finished : finishedPaintDataIdList) {
            searchLoop:
            for (TopicDataEntity entity : topicDataEntityMap.values()) {
                if (entity.getTopicDetailDataList() == null) continue;
                for (TopicDetailData detailData : entity.getTopicDetailDataList()) {
                    if (TextUtils.equals(finished, detailData.id)) {
                        //找到了
                        entity.addFinishedId(finished);
                        break searchLoop;
                    }
                }
            }
        }
    }

    /**
     * Returns false without starting anything while a new-topic fetch is still running, and true
     * once a fetch of up to QUERY_TOPIC_LIMIT topics has started.
     */
    public boolean queryNewTopic(OnQueryFinishListener listener) {
        if (newTopicQuerying) return false;
        newTopicQuerying = true;
        TopicListConnection connection = new TopicListConnection(true
                , getNewCursor()
                , getOldCursor()
                , QUERY_TOPIC_LIMIT
                , new NewTopicQueryCallback(true, listener));
        connection.start();
        return true;
    }

    /**
     * Like queryNewTopic, for the page after the old cursor, guarded separately so both directions
     * can run at once.
     */
    public boolean queryOldTopic(OnQueryFinishListener listener) {
        if (oldTopicQuerying) return false;
        oldTopicQuerying = true;
        TopicListConnection connection = new TopicListConnection(false
                , getNewCursor()
                , getOldCursor()
                , QUERY_TOPIC_LIMIT
                , new OldTopicQueryCallback(false, listener));
        connection.start();
        return true;
    }

    /**
     * Reads only the in-memory map, so it returns null before the first load or for an unknown id.
     */
    public TopicDataEntity queryTopicDataEntity(String id) {
        return topicDataEntityMap.get(id);
    }

    @WorkerThread
    public TopicDataEntity queryTopicDataEntityFromDB(String id) {
        return database.topicDataDao().queryTopicDataEntityById(id);
    }

    /**
     * Builds a fresh list on each call rather than reading the LiveData value.
     */
    public List<TopicItemData> queryPurchasedTopicItemDataList() {
        return createPurchasedTopicItemDataList();
    }

    /**
     * Reloads the map from the database.
     */
    public void reset() {
        syncTopicList();
    }

    @WorkerThread
    public TopicDataEntity insertImgsDataById(String topicId, byte[] imgsData) {
        TopicDataEntity entity = queryTopicDataEntity(topicId);
        if (entity != null) {
            entity.setImgsData(imgsData);
            database.topicDataDao().insertTopicDataEntity(entity);
            return entity;
        }
        return null;
    }

    /**
     * Gives the same figure as TopicItemData.getPrice, or 999999999 for an id not in the map.
     */
    public int queryPrice(String id) {
        TopicDataEntity entity = queryTopicDataEntity(id);
        if (entity != null) {
            return entity.getImageCount() * 100;
        }
        return 999999999;
    }

    /**
     * Marking the entity unlocked takes it out of the all list and puts it at the head of the
     * purchased list, since it has the newest unlock time. Unknown ids do nothing.
     */
    public void unlockTopicDetail(String id) {
        OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread. Only the database write goes to the disk executor.
                TopicDataEntity topicDataEntity = topicDataEntityMap.get(id);
                if (topicDataEntity != null) {
                    topicDataEntity.setUnlocked(true);
                    topicDataEntity.setUnlockedTime(System.currentTimeMillis());
                    OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            database.topicDataDao().insertTopicDataEntity(topicDataEntity);
                        }
                    });
                    allTopicItemDataListLiveData.postValue(createAllTopicItemDataList());
                    purchasedTopicItemDataListLiveData.postValue(createPurchasedTopicItemDataList());
                }
            }
        });
    }
}
