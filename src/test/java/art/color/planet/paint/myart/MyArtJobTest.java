/*
 * Drives the My Art tab of the main screen under Robolectric against the local backend rule. Each
 * test seeds picture records and their data files through saved(), inserts them off the main
 * looper with onDisk, starts MainActivity and reaches the group pager with openMyArt. The helpers
 * page, list, enabledItems and ids then read one group page's list, and waitFor polls them until
 * rows are bound and enabled before any tap. The database singleton outlives a test, so a test
 * that inserts rows must remove them or leave them visible to the next test.
 */
package art.color.planet.paint.myart;

import static art.color.planet.paint.AndroidHost.longPress;
import static art.color.planet.paint.AndroidHost.onDisk;
import static art.color.planet.paint.AndroidHost.tap;
import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.dialog.DeletePictureDialog;
import art.color.planet.paint.ui.fragment.MyArtFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyArtJobTest {

    /**
     * Position of My Art in the main view_pager; openMyArt switches to it.
     */
    private static final int MY_ART_TAB = 3;

    /**
     * The local server whose base URL saved() builds the thumbnail and package addresses from, and
     * from which the finished picture's thumbnail is downloaded.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void myArtListsSavedPicturesOpensThemAndDeletesOne() throws Exception {
        AndroidHost.createManifestProviders();
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Two library pictures as the painting screen leaves them: one begun, one finished with
        // its thumbnail saved.
        PaintDataEntity begun = saved("pic_flower_a", 0.3f, false, 2);
        // Progress 1 gives a finish path of round(1 × 10) = 10 of 10; its update time 1 is below
        // the begun picture's 2, and the All list at 193 expects the begun one first.
        PaintDataEntity finished = saved("pic_house_a", 1f, true, 1);
        // Copies the thumbnail served by the backend into the file PaintFiles keeps for this id,
        // so the finished picture has a thumbnail on disk; the preview expected at 210 depends on
        // it.
        try (InputStream in = new URL(finished.getThumbUrl()).openStream()) {
            Files.copy(in, PaintFiles.getThumbnailFile("pic_house_a").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        onDisk(() -> {
            database.paintDataDao().insert(begun, finished);
            return null;
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = main.findViewById(R.id.view_pager);
        ViewPager groups = openMyArt(main);
        // page() returns null until the pager has laid out that position, so the null check must
        // come before enabledItems reads the page.
        waitFor(() -> page(groups, 0) != null && enabledItems(page(groups, 0)) == 2);
        assertEquals(List.of("pic_flower_a", "pic_house_a"), ids(list(page(groups, 0))));

        // The In progress group: a tap opens the begun picture for painting.
        groups.setCurrentItem(1, false);
        waitFor(() -> enabledItems(page(groups, 1)) == 1);
        assertEquals(List.of("pic_flower_a"), ids(list(page(groups, 1))));
        // getChildAt(0) is the first row view on screen, which here is the only row of the group.
        tap(list(page(groups, 1)).getChildAt(0));
        // getNextStartedActivity removes the intent it returns, so the call at 209 sees only the
        // intent started by the next tap.
        Intent paint = shadowOf(main).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
        assertEquals("from_me", paint.getStringExtra("source"));

        // The Finished group: a tap opens the finished picture (it has a thumbnail) in the preview.
        groups.setCurrentItem(2, false);
        waitFor(() -> page(groups, 2) != null && enabledItems(page(groups, 2)) == 1);
        assertEquals(List.of("pic_house_a"), ids(list(page(groups, 2))));
        tap(list(page(groups, 2)).getChildAt(0));
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(OilPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("from_me", preview.getStringExtra("source"));

        // A long press shows the delete action; the dialog deletes the files and the record.
        groups.setCurrentItem(1, false);
        // Lets the switch back to the In progress group settle before its row view is taken.
        AndroidHost.runMainLooper(500);
        View begunView = list(page(groups, 1)).getChildAt(0);
        // The row's delete layout is hidden until the long press; the next line checks it became
        // visible.
        longPress(begunView);
        assertEquals(View.VISIBLE, begunView.findViewById(R.id.delete_layout).getVisibility());
        tap(begunView.findViewById(R.id.delete_action));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeletePictureDialog && dialog.isShowing());
        // Confirms in the dialog; the checks below wait for it to close before reading the
        // database and the paint directory.
        dialog.findViewById(R.id.delete_action).performClick();
        waitFor(() -> !dialog.isShowing());
        assertNull(onDisk(() -> database.paintDataDao().getById("pic_flower_a")));
        assertFalse(new File(PaintFiles.getPaintDir(), "pic_flower_a").exists());
        waitFor(() -> ids(list(page(groups, 1))).isEmpty());
        groups.setCurrentItem(0, false);
        // After the delete, the All group keeps only the finished picture.
        waitFor(() -> ids(list(page(groups, 0))).equals(List.of("pic_house_a")));
        groups.setCurrentItem(1, false);
        AndroidHost.runMainLooper(500);

        // The empty group leads to the Paint tab.
        View empty = page(groups, 1).findViewById(R.id.ll_content_empty);
        // The In progress group is now empty, so its empty view shows; clicking it must move the
        // main pager back to tab 0.
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(0, tabs.getCurrentItem());
    }

    /**
     * A saved picture whose thumbnail the server no longer has and that has none on disk: its row
     * still becomes enabled, and a tap opens it for painting.
     */
    @Test
    public void pictureWhoseThumbnailFailsToLoadStillOpens() throws Exception {
        AndroidHost.createManifestProviders();
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Unlike the first test, no thumbnail file is written for this picture.
        PaintDataEntity gone = saved("pic_gone", 0.3f, false, 1);
        onDisk(() -> {
            database.paintDataDao().insert(gone);
            return null;
        });

        // The finally block removes the record even when an assertion fails.
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager groups = openMyArt(main);
            waitFor(() -> page(groups, 0) != null && enabledItems(page(groups, 0)) == 1);
            assertEquals(List.of("pic_gone"), ids(list(page(groups, 0))));
            tap(list(page(groups, 0)).getChildAt(0));
            Intent paint = shadowOf(main).getNextStartedActivity();
            assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
        } finally {
            // The database instance outlives the test, so the record is removed for the other one.
            onDisk(() -> {
                database.paintDataDao().delete(gone);
                return null;
            });
        }
    }

    /**
     * Builds the record a saved picture has and writes its two data files; the caller inserts the
     * record. Progress 0.3 gives a finish path of round(0.3 × 10) = 3 of a total of 10.
     */
    private PaintDataEntity saved(String id, float progress, boolean finished, long updateTime) throws Exception {
        // The addresses the library list gives for this picture.
        String base = backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/" + id;
        PaintDataEntity entity = new PaintDataEntity(id, "v3", base + "/thumb.jpg", base + "/" + id + ".zip", null);
        entity.setTotalPath(10);
        entity.setFinishPath(Math.round(progress * 10));
        entity.setProgress(progress);
        entity.setFinished(finished);
        entity.setUpdateTime(updateTime);
        // Small placeholder contents so both data files exist; the delete test later checks the
        // picture's entry in the paint directory is gone.
        Files.write(PaintFiles.getData1File(id).toPath(), "<svg/>".getBytes());
        Files.write(PaintFiles.getData2File(id).toPath(), "[]".getBytes());
        return entity;
    }

    /**
     * The page view of the given group (0 all, 1 in progress, 2 finished), or null before it exists.
     */
    /**
     * Switches the main screen to the My Art tab and returns its pager of groups.
     */
    private static ViewPager openMyArt(MainActivity main) {
        ViewPager tabs = main.findViewById(R.id.view_pager);
        tabs.setCurrentItem(MY_ART_TAB, false);
        // findFirst().get() throws if no MyArtFragment is attached, which fails the test at once.
        View myArt = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyArtFragment).findFirst().get().getView();
        return myArt.findViewById(R.id.viewpager);
    }

        /**
         * ViewPager child order does not follow page position, so each child's layout params are
         * read by reflection for their position field; null when no child holds the position.
         */
        private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) {
                return child;
            }
        }
        return null;
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.rl_content);
    }

    /**
     * Counts only row views currently laid out in the list, not adapter items.
     */
    private static int enabledItems(View page) {
        int n = 0;
        for (int i = 0; i < list(page).getChildCount(); i++) {
            n += list(page).getChildAt(i).isEnabled() ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads the adapter's item list by reflection, so the ids cover every item in the adapter, on
     * screen or not.
     */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (PaintWorkItem item : ReflectionHelpers.<List<PaintWorkItem>>getField(list.getAdapter(), "paintWorkItemList")) {
            ids.add(item.getItemId());
        }
        return ids;
    }
}
