package art.color.planet.paint.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The rules TopicRepository applies to the server's topic pages and to the stored topics.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRulesTest {

    @Rule
    public final Backend backend = new Backend();

    private AppDatabase database;
    private TopicRepository repository;

    @Before
    public void setUp() throws Exception {
        AndroidHost.createManifestProviders();
        OilApplication app = (OilApplication) RuntimeEnvironment.getApplication();
        database = AppDatabase.getInstance(app);
        repository = app.getSecondaryRepository();
    }

    @Test
    public void newPagesLeadOlderPagesFollowAndAnEmptyPageKeepsTheCursors() throws Exception {
        System.out.println("NOW " + System.currentTimeMillis() + " " + new java.util.Date());
        // A topic stored on an earlier visit, which the server no longer lists.
        onDisk(() -> { database.topicDataDao().insert(topic("topic_kept", "2999-01-01", false)); return null; });
        repository.reload();
        System.out.println("DB " + onDisk(() -> database.topicDataDao().getAll()));
        AndroidHost.runMainLooper(2000);
        System.out.println("MAP " + repository.getTopic("topic_kept") + " LD " + repository.getLockedTopicsLiveData().getValue());
        List<String> locked = new ArrayList<>();
        waitFor(() -> ids(repository.getLockedTopicsLiveData(), locked).equals(List.of("topic_kept")));

        Result first = new Result();
        assertTrue(repository.loadNewTopics(first));
        first.await();
        assertEquals(List.of("topic_garden", "topic_sea", "topic_kept"), first.ids());
        assertEquals("2", KeyValueStore.getInstance().getString("query_topic_new_cursor", ""));
        assertEquals("1", KeyValueStore.getInstance().getString("query_topic_old_cursor", ""));
        List<TopicDataEntity> stored = onDisk(() -> database.topicDataDao().getAll());
        List<String> storedIds = new ArrayList<>();
        for (TopicDataEntity entity : stored) {
            storedIds.add(entity.getTopicId() + "@" + entity.getOrderId());
        }
        assertEquals(List.of("topic_garden@0", "topic_sea@1", "topic_kept@2"), storedIds);

        // Nothing older than the old cursor: success with the same list, and the cursors stay.
        Result older = new Result();
        assertTrue(repository.loadOldTopics(older));
        older.await();
        assertEquals(List.of("topic_garden", "topic_sea", "topic_kept"), older.ids());
        assertEquals(false, older.cached);
        assertEquals("2", KeyValueStore.getInstance().getString("query_topic_new_cursor", ""));
        assertEquals("1", KeyValueStore.getInstance().getString("query_topic_old_cursor", ""));
    }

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

    private static List<String> ids(LiveData<List<TopicRepository.TopicItem>> liveData, List<String> out) {
        out.clear();
        if (liveData.getValue() != null) {
            for (TopicRepository.TopicItem item : liveData.getValue()) {
                out.add(item.getId());
            }
        }
        return out;
    }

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

        void await() {
            waitFor(() -> done);
            assertTrue(success);
        }

        List<String> ids() {
            List<String> ids = new ArrayList<>();
            for (TopicRepository.TopicItem item : items) {
                ids.add(item.getId());
            }
            return ids;
        }
    }

    private interface DiskWork<T> {
        T run() throws Exception;
    }

    private static <T> T onDisk(DiskWork<T> work) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = work.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            AndroidHost.runMainLooper(50);
        }
    }
}
