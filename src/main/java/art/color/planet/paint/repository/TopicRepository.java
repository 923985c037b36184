/*
 * Keeps an in-memory, ordered map of topics that mirrors the topic table, and exposes it as two
 * LiveData lists: locked topics in map order and unlocked topics with the latest unlock first.
 * TopicLoader merges each fetched page into a new map, writes it to the database on the disk
 * executor and swaps it in on the main thread; both lists are then rebuilt from the map. A stored
 * update document supplies the set of hidden topic ids. A database stream of finished image ids is
 * matched to topics to fill in their finished counts. The map is read and replaced on the main
 * thread, while database writes run on the disk executor.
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
import art.color.planet.paint.network.OnlineTopicTask;
import art.color.planet.paint.network.TopicListTask;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.remote.model.TopicList;
import art.color.planet.paint.remote.model.TopicUpdate;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;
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

public class TopicRepository {
    /**
     * Published through double-checked locking in getInstance; volatile makes the constructed
     * instance visible to other threads.
     */
    private static volatile TopicRepository sInstance = null;
    /**
     * Set while a forward page request is running and cleared in its onTopicsLoaded, so
     * loadNewTopics allows only one at a time; oldLoading does the same for loadOldTopics.
     */
    boolean newLoading = false;
    boolean oldLoading = false;
    /**
     * Guards refreshTopicData so only one update request runs at a time.
     */
    private boolean refreshing = false;
    final AppDatabase database;
    private TopicUpdate topicData;
    /**
     * Parses close dates to the day; a date becomes midnight at the start of that day in the
     * default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Keys are topic ids; insertion order is the display order of locked topics and the source of
     * each entity's orderId.
     */
    LinkedHashMap<String, TopicDataEntity> topicMap = new LinkedHashMap<>();
    /**
     * Latest list of finished image ids from the database observer; null until the first emission,
     * and applyTopicNames does nothing while it is null.
     */
    List<String> topicNames;
    MutableLiveData<List<TopicItem>> lockedTopics = new MutableLiveData<>();
    /**
     * A mediator so it can observe the finished-ids stream added in the constructor.
     */
    MediatorLiveData<List<TopicItem>> unlockedTopics = new MediatorLiveData<>();
    /**
     * Ids of topics left out of both lists, taken from update events whose eventId is 1.
     */
    private Set<String> hiddenIds = new HashSet<>();
    /**
     * Becomes true after the first database reload finishes; loadAllTopicsIfNeeded does nothing
     * before that.
     */
    private Boolean allLoaded = false;
    /**
     * Starts one full topic list request only when four conditions hold: the first database load
     * is done, no such request is in flight, the version code is at most 39, and the stored flag
     * is not set. Success sets the flag, so the request runs once while that value is stored.
     * Failure only clears loader, so the next call from here or from refreshTopicData tries again.
     */
    private void loadAllTopicsIfNeeded() {
        if (!allLoaded) return;
        if (loader != null) return;
        if (AppContext.getInstance().getVersionCode() > 39) return;
        if (KeyValueStore.getInstance().getBoolean("did_load_all_topic_list", false)) return;

        // TopicLoader(true) puts the fetched topics ahead of the ones already in the map.
        loader = new TopicListTask(new TopicLoader(true) {
            @Override
            protected void onTopicsLoaded(boolean success, boolean cached, List<TopicItem> data) {
                loader = null;
                if (success) {
                    KeyValueStore.getInstance().putBoolean("did_load_all_topic_list", true);
                    lockedTopics.postValue(buildLockedTopics());
                    unlockedTopics.postValue(buildUnlockedTopics());
                }
            }
        });
        loader.execute();
    }

    /**
     * Non-null only while the request from loadAllTopicsIfNeeded is in flight.
     */
    TopicListTask loader;


    /**
     * Snapshot of one topic for the lists, with a localized title and a thumbnail chosen per user;
     * later changes to the entity do not show until the lists are rebuilt.
     */
    public static class TopicItem {
        private TopicDataEntity topic;
        private String title;
        private int hot;
        private int price;
        private int finishCount;
        private int imageCount;
        private boolean unlocked;
        private String lastFinishedId;
        private String thumbUrl;
        private int thumbIndex;
        /**
         * Stays -1 until setImageColor is called.
         */
        private int imageColor = -1;
        private long updateTime;

        public int getFinishCount() {
            return finishCount;
        }

        public int getHot() {
            return hot;
        }

        public String getId() {
            return topic.getTopicId();
        }

        public int getImageCount() {
            return imageCount;
        }

        public String getLastFinishedId() {
            return lastFinishedId;
        }

        /**
         * Image count times 100, the same value getTopicOrder gives for a known topic.
         */
        public int getImageCountScaled() {
            return imageCount * 100;
        }

        public int getThumbIndex() {
            return thumbIndex;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getTitle() {
            return title;
        }

        public int getImageColor() {
            return imageColor;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public boolean isUnlocked() {
            return unlocked;
        }

        public void setImageColor(int imageColor) {
            this.imageColor = imageColor;
        }

        /**
         * Compares display fields only, so the topic, imageColor, thumbIndex and updateTime are
         * ignored and items from different topics with the same fields are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || TopicItem.class != o.getClass()) return false;
            TopicItem topicItemData = (TopicItem) o;
            return hot == topicItemData.hot && price == topicItemData.price && finishCount == topicItemData.finishCount && imageCount == topicItemData.imageCount && unlocked == topicItemData.unlocked && Objects.equals(title, topicItemData.title) && Objects.equals(lastFinishedId, topicItemData.lastFinishedId) && Objects.equals(thumbUrl, topicItemData.thumbUrl);
        }

        /**
         * Hashes exactly the fields equals compares, so equal items hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(title, hot, price, finishCount, imageCount, unlocked, lastFinishedId, thumbUrl);
        }

        @Override
        public String toString() {
            return "TopicItemData{" +
                    "title='" + title + '\'' +
                    ", hot=" + hot +
                    ", price=" + price +
                    ", finishCount=" + finishCount +
                    ", imageCount=" + imageCount +
                    ", unlocked=" + unlocked +
                    ", lastFinishedId='" + lastFinishedId + '\'' +
                    ", thumbUrl='" + thumbUrl + '\'' +
                    '}';
        }

        /**
         * Copies the display fields from the entity once; updateTime comes from the unlock time
         * and drives the unlocked list's sort.
         */
        private TopicItem(TopicDataEntity topic) {
            this.topic = topic;
            this.title = UiUtils.pickLocalized(this.topic.getNames());
            hot = this.topic.getHot();
            price = this.topic.getPrice();
            finishCount = this.topic.getFinishedIdCount();
            imageCount = this.topic.getImgCount();
            unlocked = this.topic.isUnlocked();
            updateTime = this.topic.getUnlockedTime();
            lastFinishedId = this.topic.getLastFinishedId();
            List<String> thumbUrls = this.topic.getThumbUrls();
            // The thumbnail list must not be empty, since its size is the modulus. Example: a user
            // token of 7 with three URLs gives index 7 % 3 = 1, so a user sees the same thumbnail
            // for a topic on every build.
            thumbIndex = ConfigApi.getUserToken() % thumbUrls.size();
            thumbUrl = thumbUrls.get(thumbIndex);
        }

    }

    /**
     * Cursors are stored so paging resumes from the same place after a restart; getNewCursor and
     * getOldCursor read the same keys with an empty default.
     */
    private void saveNewCursor(String cursor) {
        KeyValueStore.getInstance().putString("query_topic_new_cursor", cursor);
    }

    private void saveOldCursor(String cursor) {
        KeyValueStore.getInstance().putString("query_topic_old_cursor", cursor);
    }

    /**
     * Ends in exactly one onTopicsLoaded call. Failure or null data gives (false, false, null); an
     * empty page gives the current locked list with cached false; a merged page gives the rebuilt
     * locked list with cached true. replaceExisting chooses whether fetched topics go before or
     * after the ones already held.
     */
    abstract class TopicLoader implements ResultCallback<TopicList> {
        private boolean replaceExisting;

        public TopicLoader(boolean replaceExisting) {
            this.replaceExisting = replaceExisting;
        }

        @Override
        public void onResult(boolean success, boolean cached, TopicList data) {
            if (success && data != null) {
                // An empty page returns early without touching the map, the database or the stored
                // cursors.
                if (data.topicList.isEmpty()) {
                    onTopicsLoaded(true, false, buildLockedTopics());
                    return;
                }
                LinkedHashMap<String, TopicDataEntity> map = new LinkedHashMap<>();
                // When appending, existing topics come first; a fetched id already in the map
                // keeps its place and only its value is replaced. Example: map [A,B] and page
                // [B,C] give [A,B,C].
                if (!replaceExisting) {
                    map.putAll(topicMap);
                }
                for (TopicList.Topic one : data.topicList) {
                    // Reuses the held entity object, so the old and new maps share it; copyFrom
                    // updates it with the fetched fields.
                    TopicDataEntity entity = topicMap.get(one.id);
                    if (entity != null) {
                        entity.copyFrom(one);
                    } else {
                        entity = new TopicDataEntity(one);
                    }
                    map.put(entity.getTopicId(), entity);
                }
                // When prepending, the fetched topics are already in place, and existing ids not
                // on the page follow in their old order. Example: map [A,B] and page [C,A] give
                // [C,A,B].
                if (replaceExisting) {
                    map.putAll(topicMap);
                }
                // orderId is renumbered from 0 along the merged order, so the stored order matches
                // the map's iteration order. Example: [C,A,B] gets 0, 1, 2.
                int id = 0;
                for (TopicDataEntity topic : map.values()) {
                    topic.setOrderId(id);
                    id++;
                }
                // Cursors are saved before the database insert, so a later request pages from here
                // even if the insert has not finished.
                saveNewCursor(data.nextCursor.newCursor);
                saveOldCursor(data.nextCursor.oldCursor);
                OilApplication.getExecutors().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Writes the merged entities with their new orderIds before the map is
                        // swapped in on the main thread.
                        database.topicDataDao().insertAll(new ArrayList<>(map.values()));

                        OilApplication.getExecutors().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Swapped in on the main thread only after the insert, so readers
                                // there never see a half-merged map.
                                // Another page may have been swapped in since this merge began;
                                // its topics are kept in the place that page gave them.
                                if (!map.keySet().containsAll(topicMap.keySet())) {
                                    // Rebuilds from both maps with the same placement rule as
                                    // above and renumbers orderIds. The whole set is written
                                    // again, because the orderIds stored by the first insert no
                                    // longer match.
                                    LinkedHashMap<String, TopicDataEntity> merged = new LinkedHashMap<>();
                                    if (replaceExisting) {
                                        merged.putAll(map);
                                        for (Map.Entry<String, TopicDataEntity> e : topicMap.entrySet()) {
                                            if (!merged.containsKey(e.getKey())) {
                                                merged.put(e.getKey(), e.getValue());
                                            }
                                        }
                                    } else {
                                        merged.putAll(topicMap);
                                        merged.putAll(map);
                                    }
                                    int order = 0;
                                    for (TopicDataEntity topic : merged.values()) {
                                        topic.setOrderId(order);
                                        order++;
                                    }
                                    final List<TopicDataEntity> all = new ArrayList<>(merged.values());
                                    OilApplication.getExecutors().diskIO().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            database.topicDataDao().insertAll(all);
                                        }
                                    });
                                    topicMap = merged;
                                } else {
                                    topicMap = map;
                                }
                                // Built from the swapped-in map on the main thread, after the
                                // swap.
                                onTopicsLoaded(true, true, buildLockedTopics());
                            }
                        });
                    }
                });
            } else {
                onTopicsLoaded(false, false, null);
            }
        }

        protected abstract void onTopicsLoaded(boolean success, boolean cached, List<TopicItem> data);
    }

    /**
     * Applies the stored update document at once, so hidden ids hold before any list is built,
     * then loads topics from the database in the background.
     */
    private TopicRepository(final AppDatabase database) {
        this.database = database;
        topicData = loadTopicData();
        applyTopicData(topicData);
        reloadFromDatabase();
        // Each change of finished ids reassigns finished counts and reposts the unlocked list; an
        // equal list is skipped to avoid a needless rebuild. The locked list is not reposted here.
        unlockedTopics.addSource(database.paintDataDao().getFinishedIdsType2Live(), new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                if (topicNames != null && topicNames.equals(strings)) {
                    return;
                }
                topicNames = strings;
                applyTopicNames();

                unlockedTopics.postValue(buildUnlockedTopics());
            }
        });
    }

    /**
     * Rebuilds hiddenIds from scratch and stores the document as JSON, so loadTopicData finds the
     * latest one on the next start.
     */
    private void applyTopicData(TopicUpdate topicData) {
        this.topicData = topicData;

        hiddenIds.clear();
        for (TopicUpdate.Event one: this.topicData.eventList) {
            if (one.eventId != 1) continue;
            hiddenIds.add(one.topicId);
        }
        String updateTopicStr = new Gson().toJson(this.topicData);
        KeyValueStore.getInstance().putString("topic_update_data", updateTopicStr);
    }

    /**
     * Reads every stored topic on the disk executor and replaces the map's contents on the main
     * thread, in the order the DAO returns them. The first completion also sets allLoaded and may
     * start the full list request; each completion recomputes finished counts and posts both
     * lists.
     */
    private void reloadFromDatabase() {
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<TopicDataEntity> entities = database.topicDataDao().getAll();
                OilApplication.getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        topicMap.clear();
                        for (TopicDataEntity entity : entities) {
                            topicMap.put(entity.getTopicId(), entity);
                        }
                        if (!allLoaded) {
                            allLoaded = true;
                            loadAllTopicsIfNeeded();
                        }
                        applyTopicNames();
                        lockedTopics.postValue(buildLockedTopics());
                        unlockedTopics.postValue(buildUnlockedTopics());
                    }
                });
            }
        });
    }

    /**
     * Uses setValue, so it must run on the main thread. With an empty map it skips the rebuild and
     * leaves the lists as they were, though hiddenIds is already updated for the next build.
     */
    private void onTopicDataUpdated(TopicUpdate topicData) {
        applyTopicData(topicData);
        if (topicMap.isEmpty()) {
            return;
        }

        lockedTopics.setValue(buildLockedTopics());
        unlockedTopics.setValue(buildUnlockedTopics());
    }

    /**
     * Recomputes finished ids from scratch: all are cleared, then each finished id goes to the
     * first topic in map order whose details contain it, and to no other. Example: if x and y are
     * finished and only A lists x while B lists y, A gets x and B gets y. An id found in no topic
     * is dropped, and topics with no detail list are skipped.
     */
    private void applyTopicNames() {
        if (topicNames == null) {
            return;
        }
        for (TopicDataEntity topic : topicMap.values()) {
            topic.clearFinishedIds();
        }
        nameLoop: for (String id : topicNames) {
            for (TopicDataEntity topic : topicMap.values()) {
                if (topic.getTopicDetailDataList() == null) continue;
                for (TopicDetail one : topic.getTopicDetailDataList()) {
                    if (TextUtils.equals(id, one.id)) {
                        topic.addFinishedId(id);
                        continue nameLoop;
                    }
                }
            }
        }
    }

    /**
     * Locked list in map order, leaving out null, hidden and unlocked entities and those whose
     * close date has passed.
     */
    final List<TopicItem> buildLockedTopics() {
        List<TopicItem> lockedTopics=new ArrayList<>();
        for (Map.Entry<String, TopicDataEntity> topicMapEntry : topicMap.entrySet()) {
            TopicDataEntity entity = topicMapEntry.getValue();
            if (entity == null || hiddenIds.contains(entity.getTopicId()) || entity.isUnlocked()) {
                continue;
            }
            // A close date that cannot be parsed is ignored and the topic stays listed. Example: a
            // close date of the current day parses to that day's midnight, which has already
            // passed, so the topic is dropped for the whole day.
            if (!TextUtils.isEmpty(entity.getCloseTime())) {
                try {
                    if (dateFormat.parse(entity.getCloseTime()).getTime() < System.currentTimeMillis()) {
                        continue;
                    }
                } catch (Exception ignored) {
                }
            }
            lockedTopics.add(new TopicItem(entity));
        }
        return lockedTopics;
    }

    /**
     * Sorted by unlock time, latest first; the sort is stable, so equal times keep map order.
     */
    final List<TopicItem> buildUnlockedTopics() {
        List<TopicItem> unlockedTopics=new ArrayList<>();
        for (Map.Entry<String, TopicDataEntity> topicMapEntry : topicMap.entrySet()) {
            TopicDataEntity entity = topicMapEntry.getValue();
            if (entity == null || hiddenIds.contains(entity.getTopicId()) || !entity.isUnlocked()) {
                continue;
            }
            unlockedTopics.add(new TopicItem(entity));
        }
        Collections.sort(unlockedTopics, new Comparator<TopicItem>() {
            @Override
            public int compare(TopicItem o1, TopicItem o2) {
                return Long.compare(o2.getUpdateTime(), o1.getUpdateTime());
            }
        });
        return unlockedTopics;
    }

    /**
     * Once the instance exists, the database passed on later calls is ignored.
     */
    public static TopicRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (TopicRepository.class) {
                if (sInstance == null) {
                    sInstance = new TopicRepository(database);
                }
            }
        }
        return sInstance;
    }



    public String getNewCursor() {
        return KeyValueStore.getInstance().getString("query_topic_new_cursor", "");
    }

    private String getOldCursor() {
        return KeyValueStore.getInstance().getString("query_topic_old_cursor", "");
    }

    /**
     * Returns the held document if there is one; otherwise parses the stored JSON, falling back to
     * a default with an empty event list when nothing is stored.
     */
    private TopicUpdate loadTopicData() {
        if (topicData != null) {
            return topicData;
        }
        String updateTopicStr = KeyValueStore.getInstance().getString("topic_update_data", "{\"events\":[]}");
        topicData = new Gson().fromJson(updateTopicStr, TopicUpdate.class);
        return topicData;
    }

    @WorkerThread
    public TopicDataEntity updateTopicContent(String topicId, byte[] data) {
        TopicDataEntity entity = topicMap.get(topicId);
        if (entity != null) {
            entity.setImgsData(data);
            database.topicDataDao().insert(entity);
            return entity;
        }
        return null;
    }

    /**
     * Returns false, with no callback, when a forward request is already running. Otherwise it
     * fetches 10 topics past the new cursor and puts them at the front. The flag is cleared on
     * every result, including failure.
     */
    public boolean loadNewTopics(final TopicCallback callback) {
        if (newLoading) {
            return false;
        }
        newLoading = true;

        new TopicListTask(true, getNewCursor(), getOldCursor(), 10, new TopicLoader(true) {
            @Override
            protected void onTopicsLoaded(boolean success, boolean cached, List<TopicItem> data) {
                newLoading = false;
                if (callback != null) {
                    callback.onResult(success, cached, data);
                }
            }
        }).execute();
        return true;
    }

    /**
     * Same single-flight rule as loadNewTopics, but the fetched topics are appended after the ones
     * already held.
     */
    public boolean loadOldTopics(final TopicCallback callback) {
        if (oldLoading) {
            return false;
        }
        oldLoading = true;

        new TopicListTask(false, getNewCursor(), getOldCursor(), 10, new TopicLoader(false) {
            @Override
            protected void onTopicsLoaded(boolean success, boolean cached, List<TopicItem> data) {
                oldLoading = false;
                if (callback != null) {
                    callback.onResult(success, cached, data);
                }
            }
        }).execute();
        return true;
    }

    /**
     * Known topics get their image count times 100; unknown ids get a fixed value that stays
     * larger as long as the count is at most 9999999, since 9999999 * 100 = 999999900.
     */
    public int getTopicOrder(String id) {
        TopicDataEntity entity = getTopic(id);
        if (entity != null) {
            return entity.getImgCount() * 100;
        }
        return 999999999;
    }

    /**
     * Builds a fresh list from the map on each call rather than reading the LiveData.
     */
    public List<TopicItem> getUnlockedTopics() {
        return buildUnlockedTopics();
    }

    public interface TopicCallback {
        void onResult(boolean success, boolean cached, List<TopicItem> data);
    }

    public TopicDataEntity getTopic(String id) {
        return topicMap.get(id);
    }

    @WorkerThread
    public TopicDataEntity loadTopic(String id) {
        return database.topicDataDao().getById(id);
    }

    /**
     * First tries the one-off full list load, which the refreshing guard does not cover, then
     * starts an update request unless one is running. The result is applied only on success with
     * data.
     */
    public void refreshTopicData() {
        loadAllTopicsIfNeeded();
        if (refreshing) return;
        refreshing = true;
        new OnlineTopicTask(new ResultCallback<TopicUpdate>() {
            @Override
            public void onResult(boolean success, boolean cached, TopicUpdate data) {
                refreshing = false;
                if (success && data != null) {
                    onTopicDataUpdated(data);
                }
            }
        }).execute();
    }

    public void reload() {
        reloadFromDatabase();
    }

    public void markTopicViewed(final String topicId) {
        // Runs on the main thread with the map; only the database write goes to the disk thread.
        OilApplication.getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // An unknown id does nothing. Otherwise the topic is marked unlocked with the
                // current time, which moves it to the top of the unlocked list and out of the
                // locked list.
                final TopicDataEntity entity = topicMap.get(topicId);
                if (entity != null) {
                    entity.setUnlocked(true);
                    entity.setUnlockedTime(System.currentTimeMillis());
                    OilApplication.getExecutors().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            database.topicDataDao().insert(entity);
                        }
                    });

                    // reload from topic map
                    lockedTopics.postValue(buildLockedTopics());
                    unlockedTopics.postValue(buildUnlockedTopics());
                }
            }
        });
    }

    /**
     * Refreshes the value with setValue when the map has topics, so call it on the main thread;
     * with an empty map the value arrives later from the database reload.
     */
    public LiveData<List<TopicItem>> getLockedTopicsLiveData() {
        if (!topicMap.isEmpty()) lockedTopics.setValue(buildLockedTopics());
        return lockedTopics;
    }

    /**
     * Same rule as getLockedTopicsLiveData, applied to the unlocked list.
     */
    public LiveData<List<TopicItem>> getUnlockedTopicsLiveData() {
        if (!topicMap.isEmpty()) unlockedTopics.setValue(buildUnlockedTopics());
        return unlockedTopics;
    }
}
