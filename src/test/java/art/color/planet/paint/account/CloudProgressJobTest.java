/*
 * Exercises cloud backup of painting progress against the replacement server that the Backend rule
 * runs. There are three tests: a full upload, download and replace round trip driven through the
 * UI, a second write of a ProgressRequestBody, and a FileDownloader whose file can't be written.
 * The round trip seeds the database and thumbnail files through begun and onDisk. It moves through
 * the screens with tap and looper runs, and checks the pictures on the restarted MainActivity.
 * progressDialog treats a hidden dialog as absent, which the hide-then-reopen steps rely on.
 */
package art.color.planet.paint.account;

import static art.color.planet.paint.AndroidHost.onDisk;
import static art.color.planet.paint.AndroidHost.runMainLooper;
import static art.color.planet.paint.AndroidHost.tap;
import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.network.FileDownloader;
import art.color.planet.paint.network.ProgressRequestBody;
import art.color.planet.paint.module.migrate.v.MigrateFloatView;
import art.color.planet.paint.module.migrate.v.MigrateProgressActivity;
import art.color.planet.paint.module.migrate.v.MigrateProgressDialogFragment;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.storage.UserProfileSync;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.fragment.MyArtFragment;
import art.color.planet.paint.ui.view.MainNavigationView;
import art.color.planet.paint.ui.view.floating.FloatViewManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.RequestBody;
import okio.Buffer;
import okio.Okio;
import okio.Sink;

@RunWith(RobolectricTestRunner.class)
public class CloudProgressJobTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * A signed-in user backs up two begun pictures from Me → Backup. With the pictures gone from
     * this device (as on a fresh install), Backup → Download, a tap on the floating bubble and
     * "Replace local data" restart the app with both pictures back, painted regions and
     * thumbnails included.
     */
    @Test
    public void backupUploadThenDownloadAndReplaceRestoresThePictures() throws Exception {
        AndroidHost.createManifestProviders();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the shadow ConnectivityManager an active, connected Wi-Fi network for the
        // transfers below.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UserProfile profile = new UserProfile();
        profile.userName = "Ann";
        // A saved local profile stands for the signed-in user; the upload request checked below
        // goes to user u1.
        UserProfileSync.saveProfile(profile);
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // onDisk returns what its lambda returns, as the later lookups use. Here it inserts two
        // begun pictures: the flower with three painted regions, the house with one.
        onDisk(() -> {
            database.paintDataDao().insert(begun("pic_flower_a", 0.3f, "r1", "r2", "r3"), begun("pic_house_a", 0.5f, "r7"));
            return null;
        });

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main looper long enough for the start screens to pass before the navigation is
        // used.
        runMainLooper(8000);
        // Child 4 of the navigation view is the Me tab, whose layout holds the backup entry tapped
        // next.
        tap(((MainNavigationView) main.get().findViewById(R.id.navigation_view)).getChildAt(4));
        runMainLooper(1000);
        tap(main.get().findViewById(R.id.me_migrateprogress_layout));
        // Robolectric only records the started intent, so the test builds MigrateProgressActivity
        // from it itself.
        Intent backupIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MigrateProgressActivity.class.getName(), backupIntent.getComponent().getClassName());
        // The backup screen covers the main screen, which stops under it.
        main.pause();
        MigrateProgressActivity backup = Robolectric.buildActivity(MigrateProgressActivity.class, backupIntent).setup().get();
        // main is stopped only after backup is set up, in the platform's order: the new activity
        // resumes before the old one stops.
        main.stop();
        runMainLooper(500);

        // This device's tab: Upload.
        tap(backup.findViewById(R.id.migra_to_local_btn));
        // On this device's tab the same download button starts the upload, as the request waited
        // for next shows.
        waitFor(() -> backup.findViewById(R.id.migra_download_btn).isShown());
        tap(backup.findViewById(R.id.migra_download_btn));
        // The upload has reached the server once the recorded requests include the u1 upload path.
        waitFor(() -> backend.server().received().stream().anyMatch(r -> r.contains("painting_progress/u1/upload")));
        // The bubble plays in, shows the upload's progress, plays out and goes.
        waitFor(() -> FloatViewManager.getInstance().getCurrentView() == null);
        // With the bubble gone, MigrateManager must no longer hold the upload's progress task
        // under this key.
        assertNull(MigrateManager.getInstance().getProgressTask("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY"));

        // Fresh install: no rows, no painting files.
        onDisk(() -> {
            database.paintDataDao().deleteAll();
            return null;
        });
        // Only the thumbnails are removed; after the restore their bytes must again be {1, 2, 3}.
        PaintFiles.deleteRecursively(PaintFiles.getThumbnailFile("pic_flower_a"));
        PaintFiles.deleteRecursively(PaintFiles.getThumbnailFile("pic_house_a"));

        // The cloud tab: Download. When the download completes the progress dialog opens; the user
        // hides it, and a tap on the bubble opens it again with "Replace local data".
        tap(backup.findViewById(R.id.migra_to_clound_btn));
        waitFor(() -> backup.findViewById(R.id.migra_download_btn).isShown());
        tap(backup.findViewById(R.id.migra_download_btn));
        // The bubble is read right after the tap and kept, so the later tap goes to this same
        // view.
        MigrateFloatView bubble = (MigrateFloatView) FloatViewManager.getInstance().getCurrentView();
        // SHOWCOMPLETED_WHENDOWNLOAD marks the finished download; the looper run after it lets the
        // progress dialog open.
        waitFor(() -> bubble.getCurState() == SyncStates.ViewState.SHOWCOMPLETED_WHENDOWNLOAD);
        runMainLooper(2000);
        // The retract button hides the dialog, so progressDialog must then return null.
        tap(progressDialog(backup).requireView().findViewById(R.id.migrate_retract_btn));
        runMainLooper(2000);
        assertNull(progressDialog(backup));
        tap(bubble);
        runMainLooper(2000);
        // After the bubble tap the operate button must carry the write text, the "Replace local
        // data" choice.
        TextView replace = progressDialog(backup).requireView().findViewById(R.id.migrate_operate_btn);
        assertEquals(backup.getString(R.string.gvessel_migrate_download_alert_btn_write), replace.getText().toString());
        tap(replace);
        // The restart is started from the Application, not from backup, so it is looked for there.
        // The peek leaves the intent in place for getNextStartedActivity to take.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted app's My Art lists both pictures.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        ((ViewPager) restarted.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        View myArt = restarted.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyArtFragment).findFirst().get().getView();
        // The first page of My Art's inner ViewPager lists the pictures in rl_content; a count of
        // 2 means both restored rows are shown.
        RecyclerView pictures = ((ViewPager) myArt.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.rl_content);
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 2);
        PaintDataEntity flower = onDisk(() -> database.paintDataDao().getById("pic_flower_a"));
        assertNotNull(flower);
        // Progress, painted regions and thumbnail must match what begun wrote before the deletes,
        // so the restore carried all three.
        assertEquals(0.3f, flower.getProgress(), 0.001f);
        assertEquals(Arrays.asList("r1", "r2", "r3"), flower.getPaintData());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(PaintFiles.getThumbnailFile("pic_flower_a").toPath()));
        assertNotNull(onDisk(() -> database.paintDataDao().getById("pic_house_a")));
    }

    /**
     * An upload body that the HTTP client writes again, as on a retry, goes whole to the new sink,
     * and its progress ends done at the body's length.
     */
    @Test
    public void uploadBodyWrittenAgainGoesToTheNewSink() throws Exception {
        List<Boolean> done = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(null, new byte[]{1, 2, 3}),
                new ProgressRequestBody.UploadCallback() {
                    @Override
                    public void onWriteFailed() {
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalBytesCount, boolean finished) {
                        // Only the finished flag is kept; the expected list has exactly one entry
                        // per write.
                        done.add(finished);
                    }
                });
        // The first write goes to a throwaway buffer and the second to retry. The three-byte body
        // must reach retry whole, and each write must end with finished true, giving [true, true].
        body.writeTo(Okio.buffer((Sink) new Buffer()));
        Buffer retry = new Buffer();
        body.writeTo(Okio.buffer((Sink) retry));
        assertArrayEquals(new byte[]{1, 2, 3}, retry.readByteArray());
        assertEquals(Arrays.asList(true, true), done);
    }

    /**
     * A download whose file can't be written reports its failure on the main thread.
     */
    @Test
    public void downloadThatCannotBeWrittenFailsOnTheMainThread() throws Exception {
        File folder = Files.createTempDirectory("download").toFile();
        List<Boolean> failedOnMain = new ArrayList<>();
        // The callback adds true only when success is false and it runs on the main looper, so a
        // list of exactly [true] means one failed report delivered on the main thread.
        new FileDownloader(backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/pic_tree_a/thumb.jpg", folder, null,
                success -> failedOnMain.add(!success && Looper.myLooper() == Looper.getMainLooper())).start();
        waitFor(() -> !failedOnMain.isEmpty());
        assertEquals(Arrays.asList(true), failedOnMain);
    }

    /**
     * Finds the dialog by its class's simple name tag. It is returned only while its Dialog exists
     * and is showing, so a hidden or removed dialog gives null.
     */
    private static MigrateProgressDialogFragment progressDialog(MigrateProgressActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MigrateProgressDialogFragment.class.getSimpleName());
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()
                ? (MigrateProgressDialogFragment) dialog : null;
    }

    /** A picture as the painting screen leaves it when the user stops painting. */
    private static PaintDataEntity begun(String id, float progress, String... painted) throws Exception {
        // For begun("pic_flower_a", 0.3f, "r1", "r2", "r3") the finish path is 3 of a total of 10.
        // The thumbnail file is written before the row is inserted, ready for the backup.
        PaintDataEntity entity = new PaintDataEntity(id, "v3", null, null, null);
        entity.setTotalPath(10);
        entity.setFinishPath(painted.length);
        entity.setProgress(progress);
        entity.setUpdateTime(2);
        entity.setPaintData(Arrays.asList(painted));
        Files.write(PaintFiles.getThumbnailFile(id).toPath(), new byte[]{1, 2, 3});
        return entity;
    }
}
