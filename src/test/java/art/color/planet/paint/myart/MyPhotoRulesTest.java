/*
 * Drives the My Photo tab of the main screen from a database seeded with three photo records in
 * different states, checking which views each item shows and what tapping, long-pressing and
 * deleting do. The first test seeds rows and files, keeps the photo table's LiveData observed so
 * the helpers can read its latest rows, then works through the locked, failed-conversion and
 * failed-upload items in turn, each step relying on the list the step before left. The second test
 * enqueues a package download directly on PicDownloader and records which thread its result
 * callback runs on. The helpers write JPEG files into the paint folder and read rows back keyed by
 * file name.
 */
package art.color.planet.paint.myart;

import static art.color.planet.paint.AndroidHost.longPress;
import static art.color.planet.paint.AndroidHost.onDisk;
import static art.color.planet.paint.AndroidHost.tap;
import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.coin.PicDownloader;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.store.StoreActivity;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.dialog.DeletePhotoDialog;
import art.color.planet.paint.ui.fragment.MyPhotoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How My Photo's items move through PhotoDataEntity's states, and what a tap does in each.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPhotoRulesTest {

    /**
     * The rule provides the local server whose base URL every picture URL here is built from.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Kept in a field so photos(), state() and names() can read its last delivered value; the
     * no-op observer added right after the query keeps it active so that value stays current.
     */
    private LiveData<List<PhotoDataEntity>> photoRows;

    @Test
    public void itemsFollowTheirStatesAndALockedPhotoUnlocksForCoins() throws Exception {
        // Called first, before the database or any activity is created.
        AndroidHost.createManifestProviders();
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        String pic = backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/pic_tree_a/";
        byte[] jpeg;
        // The thumbnail is fetched once from the test server; the same bytes become all three
        // photo files.
        try (InputStream in = new URL(pic + "thumb.jpg").openStream()) {
            jpeg = in.readAllBytes();
        }
        // Newest first: an upload that failed (2), a conversion that failed (6), and a converted
        // photo whose package is in place (9), still locked.
        PhotoDataEntity uploadFailed = photo("upload_failed", 2, null, 3, jpeg);
        PhotoDataEntity convertFailed = photo("convert_failed", 6, "ugc_failed", 2, jpeg);
        PhotoDataEntity ready = photo("ready", 9, "ugc_ready", 1, jpeg);
        // Sharing the item id "ugc_ready" with the ready photo links that photo to this paint
        // record, and setUnlocked(false) is what makes its item the locked one.
        PaintDataEntity readyPaint = new PaintDataEntity("ugc_ready", "u0", pic + "thumb.jpg", pic + "pic_tree_a.zip", null);
        readyPaint.setImageType(1);
        readyPaint.setUnlocked(false);
        // Database writes run through onDisk, off the main thread; the lambda's result (null here)
        // is what onDisk returns.
        onDisk(() -> {
            database.photoDataDao().insert(uploadFailed, convertFailed, ready);
            database.paintDataDao().insert(readyPaint);
            return null;
        });

        photoRows = database.photoDataDao().getAll();
        photoRows.observeForever(rows -> { });

        // Switching the pager to page 2 without animation is what brings the My Photo fragment's
        // view into being so it can be found.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        View myPhoto = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyPhotoFragment).findFirst().get().getView();
        RecyclerView list = myPhoto.findViewById(R.id.recycler_view);
        // Four children: the three photos plus the entry at index 0, which later answers a tap
        // with the "can not add" toast.
        waitFor(() -> list.getChildCount() == 4);
        // Children 1 to 3 follow createTime 3, 2, 1, so the failed upload comes first and the
        // locked photo last.
        View errorItem = list.getChildAt(1);
        View failedItem = list.getChildAt(2);
        View lockedItem = list.getChildAt(3);
        assertShown(errorItem, R.id.network_error, R.id.try_again_view);
        assertShown(failedItem, R.id.process_failed, R.id.delete_view);
        assertShown(lockedItem, R.id.myphoto_listitem_spendcoins_layout);
        // The locked item shows its spend-coins layout with the mask hidden.
        assertEquals(View.GONE, lockedItem.findViewById(R.id.mask_view).getVisibility());

        // Locked: too few coins open the store and unlock nothing.
        TimeBank.getInstance().setValue(499);
        tap(lockedItem);
        assertEquals(StoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(onDisk(() -> database.paintDataDao().getById("ugc_ready")).isUnlocked());
        assertEquals(499, TimeBank.getInstance().getValue().intValue());

        // With 500 coins the photo is unlocked for good and opens for painting.
        TimeBank.getInstance().setValue(600);
        tap(lockedItem);
        assertEquals(100, TimeBank.getInstance().getValue().intValue());
        // The painting screen is started only after the unlock completes, so the test polls until
        // an intent is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("from_my_photo", open.getStringExtra("source"));
        // onDisk declares a checked exception that the polled lambda cannot throw, so a failed
        // read is rethrown as an AssertionError.
        waitFor(() -> {
            try {
                return onDisk(() -> database.paintDataDao().getById("ugc_ready")).isUnlocked();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Opening reads the package through the decryption key table, which is withheld: the
        // painting screen stops on its download failure view.
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, open).setup().get();
        // The failure view sits inside the loading view, so it is looked up there.
        View failure = paint.findViewById(R.id.iv_enter_loading).findViewById(R.id.loading_fail);
        waitFor(() -> failure.getVisibility() == View.VISIBLE);

        // A failed conversion can only be deleted: the dialog removes the record and the photo.
        longPress(failedItem);
        // The long press reveals the item's delete action; tapping it opens a DeletePhotoDialog
        // whose own delete_action confirms.
        tap(failedItem.findViewById(R.id.delete_action));
        Dialog delete = ShadowDialog.getLatestDialog();
        assertTrue(delete instanceof DeletePhotoDialog);
        delete.findViewById(R.id.delete_action).performClick();
        waitFor(() -> list.getChildCount() == 3);
        // Deleting removes both the row (one child fewer) and the JPEG that photo() wrote.
        waitFor(() -> !new File(convertFailed.getPhotoPath()).exists());
        // names() sorts alphabetically, so this checks which records remain, not their list order.
        assertEquals(List.of("ready", "upload_failed"), names());

        // A failed upload is retried by a tap; while it is on its way nothing can be added.
        tap(errorItem);
        // The retry moves the record out of state 2; once it reaches 3 or more, the entry at index
        // 0 is tapped while the upload is still under way.
        waitFor(() -> state("upload_failed") >= 3);
        tap(list.getChildAt(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gvessel_myphoto_toast_can_not_add),
                ShadowToast.getTextOfLatestToast());
        // Its package then fails at the key table too: the item is back to "try again".
        waitFor(() -> state("upload_failed") == 8);
        assertShown(list.getChildAt(1), R.id.network_error, R.id.try_again_view);
        // A tap fetches the package again (its thumbnail is at hand now), with the same end.
        long failedAt = photos().get("upload_failed").getUpdateTime();
        tap(list.getChildAt(1));
        waitFor(() -> photos().get("upload_failed").getUpdateTime() > failedAt
                && state("upload_failed") == 8);
        // The main looper runs 500 ms longer so any late view update lands before the final check.
        AndroidHost.runMainLooper(500);
        assertShown(list.getChildAt(1), R.id.network_error, R.id.try_again_view);
    }

    @Test
    public void aPackageThatCannotBeReadIsReportedOnTheMainThreadLikeEveryOtherResult() throws Exception {
        AndroidHost.createManifestProviders();
        // A photo package is read through the decryption key table (withheld), so unpacking it
        // fails after a good download. Its callers touch views in the result.
        String pic = backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/pic_tree_a/";
        PaintDataEntity entity = new PaintDataEntity("ugc_thread", "u0", pic + "thumb.jpg", pic + "pic_tree_a.zip", null);
        entity.setImageType(1);
        // A one-element array lets the anonymous callback record the thread it ran on.
        Thread[] resultThread = new Thread[1];
        PicDownloader.getInstance().enqueueTask(new PaintWorkItem(entity), new PicDownloader.DownloadCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onStatus(int status) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinished(boolean success) {
                // If this fails, resultThread is never set, so the test stops at the wait below
                // rather than here.
                assertFalse(success);
                resultThread[0] = Thread.currentThread();
            }
        });
        waitFor(() -> resultThread[0] != null);
        // The result must arrive on the main looper's thread, the one that may touch views.
        assertSame(Looper.getMainLooper().getThread(), resultThread[0]);
    }

    /**
     * Writes the bytes to name.jpg in the paint folder and returns an unsaved entity pointing at
     * that file; itemId may be null, as for the failed upload, and the file name is what photos()
     * later keys on.
     */
    private static PhotoDataEntity photo(String name, int state, String itemId, long createTime, byte[] jpeg) throws Exception {
        File file = new File(PaintFiles.getPaintDir(), name + ".jpg");
        Files.write(file.toPath(), jpeg);
        PhotoDataEntity entity = new PhotoDataEntity(file.getPath());
        entity.setState(state);
        entity.setItemId(itemId);
        entity.setCreateTime(createTime);
        return entity;
    }

    /**
     * Only the listed ids are checked for VISIBLE; other views in the item are not checked.
     */
    private static void assertShown(View item, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, item.findViewById(id).getVisibility());
        }
    }

    /**
     * The stored photos by file name, as the table's LiveData last delivered them.
     */
    private Map<String, PhotoDataEntity> photos() {
        Map<String, PhotoDataEntity> byName = new HashMap<>();
        for (PhotoDataEntity entity : photoRows.getValue()) {
            // The key is the file name without ".jpg", so "upload_failed.jpg" becomes
            // "upload_failed".
            byName.put(new File(entity.getPhotoPath()).getName().replace(".jpg", ""), entity);
        }
        return byName;
    }

    private int state(String name) {
        PhotoDataEntity entity = photos().get(name);
        // -1 stands for a record that is absent, for example one already deleted, so polling on a
        // missing name does not fail with a null entity.
        return entity == null ? -1 : entity.getState();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>(photos().keySet());
        Collections.sort(names);
        return names;
    }
}
