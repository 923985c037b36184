package art.color.planet.paint.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.bitmap.PaintPreferences;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.AutoColorPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The rules painting rests on, each on its own library picture, for a painter who has done the
 * tap-a-colour tutorial before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PaintScreen.PHONE)
public class PaintRulesTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void returningPainter() throws Exception {
        AndroidHost.createManifestProviders();
        PaintPreferences.setFinishPaintColorOnce(true);
        AutoColorPrefs.setAutoColorEnabled(false);
    }

    /**
     * A tap is tested against the chosen colour's regions only: just off the sun, within a
     * finger's reach (10 dp), it paints the sun; well off it, nothing.
     */
    @Test
    public void tapPaintsTheChosenColoursRegionWithinReach() throws Exception {
        PaintScreen screen = PaintScreen.open(PaintScreen.libraryItem("pic_hills_a"));
        screen.tapColour(screen.colour(2));
        SvgDocument.SvgPath sun = screen.regions(2).get(0);
        int top = sun.getShape().getBounds().top;
        Point center = sun.getCenter();

        screen.tapAt(center.x, top - 120);
        assertFalse(sun.isFilled());
        screen.tapAt(center.x, top - 10);
        assertTrue(sun.isFilled());
        assertTrue(screen.svg().isColorFinished(screen.colour(2)));
        assertFalse(screen.regions(1).get(0).isFilled());
    }

    /**
     * A colour is finished when its last region is painted; with auto-select on, the palette
     * then moves the finished colour to the end and chooses the next one.
     */
    @Test
    public void finishedColourMovesToTheEndAndTheNextIsChosen() throws Exception {
        AutoColorPrefs.setAutoColorEnabled(true);
        PaintScreen screen = PaintScreen.open(PaintScreen.libraryItem("pic_house_a"));
        List<SvgDocument.SvgPath> windows = screen.regions(4);
        assertEquals(2, windows.size());
        screen.tapColour(screen.colour(4));

        screen.tapRegion(windows.get(0));
        assertFalse(screen.svg().isColorFinished(screen.colour(4)));
        assertEquals(windows, screen.canvas.getCurrentPaths());

        screen.tapRegion(windows.get(1));
        AndroidHost.runMainLooper(2000);
        assertEquals(Arrays.asList("1", "2", "3", "5", "6", "4"), screen.paletteNumbers());
        assertEquals(screen.regions(5), screen.canvas.getCurrentPaths());
    }

    /**
     * Leaving through the quit dialog stores the painted path ids; reopening paints them again,
     * drops an id the picture does not have and offers the unfinished colours first.
     */
    @Test
    public void reopeningRestoresTheSavedPathIds() throws Exception {
        PaintScreen screen = PaintScreen.open(PaintScreen.libraryItem("pic_flower_a"));
        List<String> painted = Arrays.asList(screen.regions(1).get(0).getId(), screen.regions(2).get(0).getId());
        screen.tapRegion(screen.regions(1).get(0));
        screen.tapColour(screen.colour(2));
        screen.tapRegion(screen.regions(2).get(0));
        screen.tapView(screen.activity.findViewById(R.id.iv_back));
        screen.tapView(screen.activity.findViewById(R.id.quit_btn));
        assertTrue(screen.activity.isFinishing());
        assertEquals(PaintActivity.RESULT_CODE_QUIT, (int) shadowOf(screen.activity).getResultCode());
        screen.controller.pause().stop().destroy();

        PaintDataEntity saved = PaintScreen.stored("pic_flower_a");
        assertEquals(painted, saved.getPaintData());
        saved.addPaintData("p99");
        ((OilApplication) RuntimeEnvironment.getApplication()).getPaintRepository().upsertPaint(saved);

        PaintScreen again = PaintScreen.open(PaintScreen.libraryItem("pic_flower_a"));
        assertTrue(again.regions(1).get(0).isFilled());
        assertTrue(again.regions(2).get(0).isFilled());
        assertFalse(again.regions(3).get(0).isFilled());
        assertEquals(Arrays.asList("3", "4", "5", "1", "2"), again.paletteNumbers());
        assertEquals(again.regions(3), again.canvas.getCurrentPaths());
        again.controller.pause();
        PaintDataEntity restored = PaintScreen.stored("pic_flower_a");
        assertEquals(painted, restored.getPaintData());
        assertEquals(2, restored.getFinishPath());
        assertEquals(0.4f, restored.getProgress(), 0.001f);
    }

    /**
     * The last hint is used up; with none left the hint button opens the store dialog, where 500
     * coins buy 3 hints.
     */
    @Test
    public void withNoHintLeftTheStoreSellsThreeForCoins() throws Exception {
        TipManager.setAvailableTipTimes(1);
        TimeBank.getInstance().setValue(500);
        PaintScreen screen = PaintScreen.open(PaintScreen.libraryItem("pic_tree_a"));
        View tip = screen.activity.findViewById(R.id.lottie_tip_view);
        TextView tipNumber = tip.findViewById(R.id.number);

        screen.tapView(tip);
        assertEquals(0, TipManager.getAvailableTipTimes());
        assertEquals("+", tipNumber.getText().toString());
        screen.resetZoom();

        screen.tapView(tip);
        View store = screen.activity.findViewById(R.id.storedialog_layout);
        assertEquals(View.VISIBLE, store.getVisibility());
        assertEquals(1f, screen.canvas.getScaleValue(), 0.01f);
        screen.tapView(store.findViewById(R.id.storedialog_buybtn_layout));
        assertEquals(3, TipManager.getAvailableTipTimes());
        assertEquals(0, (int) TimeBank.getInstance().getValue());
        AndroidHost.runMainLooper(3000);
        assertEquals(View.GONE, store.getVisibility());
        assertEquals("3", tipNumber.getText().toString());
    }

    /**
     * A brush stroke along the bottom paints the regions it covers (the water only) and uses one
     * brush.
     */
    @Test
    public void brushStrokePaintsTheRegionsItCoversAndUsesOneBrush() throws Exception {
        BrushCounter.setBrushCount(2);
        PaintScreen screen = PaintScreen.open(PaintScreen.libraryItem("pic_boat_a"));
        TextView brushNumber = screen.activity.findViewById(R.id.paint_brush_num_txv);
        assertEquals("2", brushNumber.getText().toString());

        screen.tapView(screen.activity.findViewById(R.id.paint_brush_imv));
        float[][] points = new float[8][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{150 + i * 100, 950};
        }
        screen.stroke(points);

        SvgDocument svg = screen.svg();
        int painted = 0;
        for (int i = 0; i < svg.getPathGroups().size(); i++) {
            for (SvgDocument.SvgPath path : svg.getPathGroups().valueAt(i)) {
                if (path.isFilled()) {
                    painted++;
                    assertTrue("painted " + path.getId() + " is not the water", path.getShape().contains(512, 950));
                }
            }
        }
        assertEquals(1, painted);
        assertEquals(1, BrushCounter.getBrushCount());
        assertEquals("1", brushNumber.getText().toString());
    }

    /**
     * A brush stroke whose last move runs from the water up into the hull paints the hull too.
     */
    @Test
    public void brushStrokePaintsTheRegionItsLastMoveCovers() throws Exception {
        BrushCounter.setBrushCount(1);
        PaintScreen screen = PaintScreen.open(PaintScreen.libraryItem("pic_boat_a"));
        screen.tapView(screen.activity.findViewById(R.id.paint_brush_imv));
        screen.stroke(new float[]{150, 950}, new float[]{350, 950}, new float[]{550, 950}, new float[]{512, 690});

        assertTrue("the hull is not painted", paintedAt(screen.svg(), 512, 690));
    }

    /**
     * A brush stroke that starts left of the cloud and runs right through it paints the cloud.
     */
    @Test
    public void brushStrokePaintsARegionItCrossesAfterItsFirstPoint() throws Exception {
        BrushCounter.setBrushCount(1);
        PaintScreen screen = PaintScreen.open(PaintScreen.libraryItem("pic_boat_a"));
        screen.tapView(screen.activity.findViewById(R.id.paint_brush_imv));
        screen.stroke(new float[]{20, 185}, new float[]{450, 185}, new float[]{450, 185});

        assertTrue("the cloud is not painted", paintedAt(screen.svg(), 256, 185));
    }

    /**
     * A picture the server no longer has fails to download: the failure view shows, and retrying
     * without a network ends the screen with RESULT_CODE_DOWNLOAD_FILE.
     */
    @Test
    public void failedDownloadRetriedOfflineEndsWithTheDownloadResult() throws Exception {
        PaintItem gone = new PaintItem();
        gone.itemId = "pic_gone";
        gone.url = PaintScreen.libraryItem("pic_tree_a").getUrl().replace("pic_tree_a", "pic_gone");
        PaintScreen screen = PaintScreen.start(new PaintWorkItem(gone));
        View failure = screen.activity.findViewById(R.id.loading_fail);
        screen.waitFor(failure::isShown, "the failure view");
        assertFalse(PaintFiles.getData1File("pic_gone").exists());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.tapView(failure);
        assertTrue(screen.activity.isFinishing());
        assertEquals(PaintActivity.RESULT_CODE_DOWNLOAD_FILE, (int) shadowOf(screen.activity).getResultCode());
    }

    /**
     * A package that holds no picture (the server answers with a JPEG) downloads but does not
     * parse: the failure view shows, and its back button ends the screen with RESULT_CODE_QUIT.
     */
    @Test
    public void packageWithoutAPictureShowsTheFailureViewAndBackQuits() throws Exception {
        PaintWorkItem item = PaintScreen.libraryItem("pic_tree_a");
        PaintItem broken = new PaintItem();
        broken.itemId = "pic_broken";
        broken.url = item.getThumbUrl();
        PaintScreen screen = PaintScreen.start(new PaintWorkItem(broken));
        View failure = screen.activity.findViewById(R.id.loading_fail);
        screen.waitFor(failure::isShown, "the failure view");
        assertFalse(PaintFiles.getData1File("pic_broken").exists());

        screen.tapView(failure.findViewById(R.id.loading_back));
        assertTrue(screen.activity.isFinishing());
        assertEquals(PaintActivity.RESULT_CODE_QUIT, (int) shadowOf(screen.activity).getResultCode());
    }

    private static boolean paintedAt(SvgDocument svg, int x, int y) {
        for (int i = 0; i < svg.getPathGroups().size(); i++) {
            for (SvgDocument.SvgPath path : svg.getPathGroups().valueAt(i)) {
                if (path.isFilled() && path.getShape().contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
