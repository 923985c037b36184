package art.color.planet.paint.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.gallery.sync.StatsProvider;
import art.color.planet.paint.gallery.sync.SyncController;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.progress.data.ProgressData;
import art.color.planet.paint.progress.data.Tally;
import art.color.planet.paint.storage.PaintFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CloudProgressJobTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * A picture in progress is backed up to the cloud; after the local data is gone (as on a fresh
     * install), downloading and overwriting brings back its database row and painting files.
     */
    @Test
    public void uploadThenDownloadRestoresAPictureInProgress() throws Exception {
        AndroidHost.createManifestProviders();
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        PaintDataEntity begun = new PaintDataEntity("pic_flower_a", "v3", null, null, null);
        begun.setTotalPath(10);
        begun.setFinishPath(3);
        begun.setProgress(0.3f);
        begun.setUpdateTime(2);
        // The regions painted so far.
        begun.setPaintData(Arrays.asList("r1", "r2", "r3"));
        // The painting screen keeps a thumbnail of every begun picture.
        Files.write(PaintFiles.getThumbnailFile("pic_flower_a").toPath(), new byte[]{1, 2, 3});
        onDisk(() -> database.paintDataDao().insert(begun));

        AtomicReference<Tally> stats = new AtomicReference<>();
        onDisk(() -> stats.set(new StatsProvider().getStats()));
        assertTrue(MigrateManager.getInstance().startUploadTask(stats.get()));
        AndroidHost.waitFor(() -> backend.server().received().stream().anyMatch(r -> r.contains("painting_progress/u1/upload"))
                && MigrateManager.getInstance().getState() == SyncStates.EventType.IDEL);

        // Fresh install: no rows, no painting files.
        onDisk(() -> database.paintDataDao().deleteAll());
        PaintFiles.deleteRecursively(PaintFiles.getThumbnailFile("pic_flower_a"));

        AtomicReference<ProgressData> record = new AtomicReference<>();
        SyncController cloud = new SyncController();
        cloud.setListener((ok, data) -> record.set(data));
        cloud.stop();
        AndroidHost.waitFor(() -> record.get() != null);
        assertTrue(MigrateManager.getInstance().startDownloadTask(record.get()));
        AndroidHost.waitFor(() -> MigrateManager.getInstance().getState() == SyncStates.EventType.DOWNLOAD_COMPLETED);
        AtomicReference<Boolean> overwritten = new AtomicReference<>();
        MigrateManager.getInstance().overwriteLocal(overwritten::set);
        AndroidHost.waitFor(() -> overwritten.get() != null);
        assertTrue(overwritten.get());

        AtomicReference<PaintDataEntity> restored = new AtomicReference<>();
        onDisk(() -> restored.set(database.paintDataDao().getById("pic_flower_a")));
        assertNotNull(restored.get());
        assertEquals(0.3f, restored.get().getProgress(), 0.001f);
        assertEquals(Arrays.asList("r1", "r2", "r3"), restored.get().getPaintData());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(PaintFiles.getThumbnailFile("pic_flower_a").toPath()));
    }

    private static void onDisk(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }
}
