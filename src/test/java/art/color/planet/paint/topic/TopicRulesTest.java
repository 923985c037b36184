/*
 * Checks how TopicRepository pages server topics into the stored list and which stored topics it
 * shows, using the Backend rule's server and the app's database. setUp empties the topic table,
 * removes the two paging cursors and the topic-event key from KeyValueStore, and drops the
 * repository singleton, so every test starts from a repository built on that empty state. Each
 * test then seeds rows and cursors directly, triggers reload, loadOldTopics, loadNewTopics or
 * refreshTopicData, and reads the outcome from the repository's LiveData or from a Result callback
 * recorder. Database calls go through onDisk, which returns the call's value to the test.
 */
package art.color.planet.paint.topic;

import static art.color.planet.paint.AndroidHost.onDisk;
import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.repository.TopicRepository;

import com.calvara.app.base.util.KeyValueStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rules TopicRepository applies to the server's topic pages and to the stored topics.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRulesTest {

    /**
     * Its server lists the topics the assertions expect (topic_garden and topic_sea) and can take
     * one offline.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Both fields are reassigned in setUp before each test.
     */
    private AppDatabase database;
    private TopicRepository repository;

    @Before
    public void setUp() throws Exception {
        AndroidHost.createManifestProviders();
        // The repository is reached through the application, so it is cast to OilApplication.
        OilApplication app = (OilApplication) RuntimeEnvironment.getApplication();
        database = AppDatabase.getInstance(app);
        // The repository, database and store live as long as the process: each test starts from
        // no stored topics, no cursors and no topic events.
        onDisk(() -> {
            database.topicDataDao().clearAll();
            return null;
        });
        // These three keys are the newer-page cursor, the older-page cursor and the stored topic
        // events; without removing them, one test's cursors would steer the next test's paging.
        for (String key : new String[]{"query_topic_new_cursor", "query_topic_old_cursor", "topic_update_data"}) {
            KeyValueStore.getInstance().remove(key);
        }
        // Nulling the static instance makes the next getTopicRepository call build a fresh
        // repository on the cleared state.
        ReflectionHelpers.setStaticField(TopicRepository.class, "sInstance", null);
        repository = app.getTopicRepository();
    }

    @Test
    public void olderPagesFollowNewerPagesLeadAndAnEmptyPageKeepsTheCursors() throws Exception {
        // An earlier visit stored a topic the server no longer lists, and left cursors with one
        // server topic older than them (1) and one newer (2).
        onDisk(() -> {
            // A close date of 2999 keeps this row open for as long as the test runs.
            database.topicDataDao().insert(topic("topic_kept", "2999-01-01", false));
            return null;
        });
        KeyValueStore.getInstance().putString("query_topic_new_cursor", "1");
        KeyValueStore.getInstance().putString("query_topic_old_cursor", "2");
        // Before any page is loaded, the locked list comes only from the table, so it holds
        // topic_kept alone.
        repository.reload();
        waitFor(() -> ids(repository.getLockedTopicsLiveData().getValue()).equals(List.of("topic_kept")));

        // The older page (topic 1) goes after what is there.
        Result older = new Result();
        // Each load reports true and then answers through the callback, so the test waits on the
        // Result before checking it.
        assertTrue(repository.loadOldTopics(older));
        older.await();
        assertEquals(List.of("topic_kept", "topic_sea"), ids(older.items));
        // cached is true for this page, which added a topic; below, a page that adds nothing
        // reports false.
        assertEquals(true, older.cached);
        // The older page moved the old cursor from "2" to "1"; the new cursor is still "1".
        assertCursors("1", "1");

        // The newer page (topic 2) goes in front; the stored order follows.
        Result newer = new Result();
        assertTrue(repository.loadNewTopics(newer));
        newer.await();
        assertEquals(List.of("topic_garden", "topic_kept", "topic_sea"), ids(newer.items));
        // The newer page moved the new cursor from "1" to "2"; the old cursor stays at "1".
        assertCursors("2", "1");
        List<String> stored = new ArrayList<>();
        // Each stored row is written as id@orderId, so one comparison checks both the row order
        // and the stored positions 0, 1 and 2.
        for (TopicDataEntity entity : onDisk(() -> database.topicDataDao().getAll())) {
            stored.add(entity.getTopicId() + "@" + entity.getOrderId());
        }
        assertEquals(List.of("topic_garden@0", "topic_kept@1", "topic_sea@2"), stored);

        // Nothing older than topic 1: the list stays, marked as not new, and so do the cursors.
        Result end = new Result();
        assertTrue(repository.loadOldTopics(end));
        end.await();
        assertEquals(List.of("topic_garden", "topic_kept", "topic_sea"), ids(end.items));
        // false here, where the page added nothing.
        assertEquals(false, end.cached);
        assertCursors("2", "1");
    }

    @Test
    public void lockedTopicsCloseAtTheirDateAndOfflineTopicsAreHidden() throws Exception {
        onDisk(() -> {
            // One topic open until 2999, one closed in 2000, one whose close time "soon" is not a
            // date, and one closed in 2000 but already unlocked.
            database.topicDataDao().insert(topic("topic_open", "2999-01-01", false),
                    topic("topic_closed", "2000-01-01", false),
                    topic("topic_undated", "soon", false),
                    topic("topic_bought", "2000-01-01", true));
            return null;
        });
        repository.reload();
        waitFor(() -> repository.getLockedTopicsLiveData().getValue() != null
                && repository.getUnlockedTopicsLiveData().getValue() != null);
        // A closed topic leaves the shop; one that was bought stays with the user.
        assertEquals(List.of("topic_open", "topic_undated"), ids(repository.getLockedTopicsLiveData().getValue()));
        // The bought topic is listed despite its past close date.
        assertEquals(List.of("topic_bought"), ids(repository.getUnlockedTopicsLiveData().getValue()));

        Result page = new Result();
        repository.loadNewTopics(page);
        page.await();
        // Server topics come first and then the stored open ones; topic_closed does not come back
        // with the page.
        assertEquals(List.of("topic_garden", "topic_sea", "topic_open", "topic_undated"), ids(page.items));

        // The server takes a topic offline: its event hides it, also after a restart.
        backend.server().takeTopicOffline("topic_sea");
        // Fetches the server's topic events, among them the offline one for topic_sea.
        repository.refreshTopicData();
        waitFor(() -> ids(repository.getLockedTopicsLiveData().getValue()).equals(List.of("topic_garden", "topic_open", "topic_undated")));
        ReflectionHelpers.setStaticField(TopicRepository.class, "sInstance", null);
        TopicRepository restarted = ((OilApplication) RuntimeEnvironment.getApplication()).getTopicRepository();
        // The wait ends only once the new instance has loaded its list without topic_sea.
        waitFor(() -> ids(restarted.getLockedTopicsLiveData().getValue()).equals(List.of("topic_garden", "topic_open", "topic_undated")));
    }

    /**
     * An absent key reads back as the given default, so it fails against any non-empty expected
     * cursor.
     */
    private static void assertCursors(String newCursor, String oldCursor) {
        assertEquals(newCursor, KeyValueStore.getInstance().getString("query_topic_new_cursor", ""));
        assertEquals(oldCursor, KeyValueStore.getInstance().getString("query_topic_old_cursor", ""));
    }

    /**
     * Builds a row priced 300 with 3 pictures, whose name and description in "en" are the id
     * itself; only the close time and the unlocked flag differ between callers.
     */
    private static TopicDataEntity topic(String id, String closeTime, boolean unlocked) {
        TopicDataEntity entity = new TopicDataEntity();
        entity.setTopicId(id);
        entity.setNames(Map.of("en", id));
        entity.setDescriptions(Map.of("en", id));
        entity.setThumbUrls(List.of("http://127.0.0.1:1/" + id + ".jpg"));
        entity.setCloseTime(closeTime);
        entity.setImgCount(3);
        entity.setPrice(300);
        entity.setUnlocked(unlocked);
        return entity;
    }

    /**
     * A null list maps to an empty one, so waits that poll LiveData before it has a value just
     * keep waiting instead of throwing.
     */
    private static List<String> ids(List<TopicRepository.TopicItem> items) {
        List<String> ids = new ArrayList<>();
        if (items != null) {
            for (TopicRepository.TopicItem item : items) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    /**
     * Records one callback. done is volatile and written last, so once the polling loop sees it
     * true, the fields written before it on the callback's thread are visible too.
     */
    private static final class Result implements TopicRepository.TopicCallback {
        volatile boolean done;
        boolean success;
        boolean cached;
        List<TopicRepository.TopicItem> items;

        @Override
        public void onResult(boolean success, boolean cached, List<TopicRepository.TopicItem> data) {
            this.success = success;
            this.cached = cached;
            this.items = data;
            done = true;
        }

        /**
         * Waits for the callback, then fails the test if the load reported no success.
         */
        void await() throws InterruptedException {
            waitFor(() -> done);
            assertTrue(success);
        }
    }
}
