package art.color.planet.paint.paint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.bitmap.PaintPreferences;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.paint.view.SVGReplayView;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.ImageRecommendActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.utils.AutoColorPrefs;
import art.color.planet.paint.utils.ViewUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PaintScreen.PHONE)
public class PaintJobTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * A first-time painter opens the sunrise (10 regions in 5 colours) from the library, paints
     * it region by region, uses a hint, leaves for a moment and comes back, finishes it, gets
     * ceil(10 / 10) = 1 coin and goes on to the next picture.
     */
    @Test
    public void paintsALibraryPictureToTheEndAndGoesOnToTheNext() throws Exception {
        AndroidHost.createManifestProviders();
        PaintPreferences.setFinishPaintColorOnce(false);
        AutoColorPrefs.setAutoColorEnabled(false);
        TipManager.setAvailableTipTimes(2);
        int coins = (int) TimeBank.getInstance().getValue();

        PaintScreen screen = PaintScreen.open(PaintScreen.libraryItem("pic_sunrise_a"));
        SvgDocument svg = screen.svg();
        assertEquals(10, svg.getTotalPathCount());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), screen.paletteNumbers());
        List<Integer> colours = new ArrayList<>();
        for (int number = 1; number <= 5; number++) {
            colours.add(screen.colour(number));
        }
        // Colour 1 is selected; its single region is the sky.
        assertEquals(svg.getPathsByColor(colours.get(0)), screen.canvas.getCurrentPaths());

        // The first tap, made while the tap-a-colour tutorial shows, paints the sky and zooms in.
        SvgDocument.SvgPath sky = svg.getPathsByColor(colours.get(0)).get(0);
        screen.tapRegion(sky);
        assertTrue(sky.isFilled());
        screen.resetZoom();

        // With colour 2 chosen, a tap on the water (colour 4) paints nothing.
        screen.tapColour(colours.get(1));
        assertEquals(svg.getPathsByColor(colours.get(1)), screen.canvas.getCurrentPaths());
        assertTrue(svg.getPathsByColor(colours.get(1)).get(0).getFillState().isHatched());
        SvgDocument.SvgPath water = svg.getPathsByColor(colours.get(3)).get(0);
        screen.tapRegion(water);
        assertFalse(water.isFilled());
        screen.tapRegion(svg.getPathsByColor(colours.get(1)).get(0));
        assertEquals(2, paintedCount(svg));

        // A hint goes to an unpainted region of the chosen colour and uses one of the two hints.
        screen.tapColour(colours.get(4));
        View tip = screen.activity.findViewById(R.id.lottie_tip_view);
        screen.tapView(tip);
        assertEquals(1, TipManager.getAvailableTipTimes());
        assertEquals("1", ((TextView) tip.findViewById(R.id.number)).getText().toString());
        assertTrue(screen.canvas.getScaleValue() > 1);
        screen.resetZoom();

        // Two glints of colour 5, then the app is left: the progress is stored.
        List<SvgDocument.SvgPath> glints = svg.getPathsByColor(colours.get(4));
        screen.tapRegion(glints.get(0));
        screen.tapRegion(glints.get(1));
        screen.controller.pause();
        PaintDataEntity saved = PaintScreen.stored("pic_sunrise_a");
        assertEquals(4, saved.getFinishPath());
        assertEquals(10, saved.getTotalPath());
        assertEquals(1, saved.getHintTimes());
        assertTrue(saved.getPaintData().contains(sky.getId()));
        assertTrue(saved.getPaintData().contains(glints.get(1).getId()));
        assertEquals(0.4f, saved.getProgress(), 0.001f);
        assertFalse(saved.isFinished());
        assertTrue(PaintFiles.getThumbnailFile("pic_sunrise_a").exists());
        screen.controller.resume();

        // The rest, colour by colour; the last region finishes the picture.
        for (int colour : colours) {
            if (svg.isColorFinished(colour)) {
                continue;
            }
            screen.tapColour(colour);
            for (SvgDocument.SvgPath path : svg.getPathsByColor(colour)) {
                if (!path.isFilled()) {
                    screen.tapRegion(path);
                    assertTrue(path.isFilled());
                }
            }
        }
        assertTrue(svg.isFinished());
        View completeView = screen.activity.findViewById(R.id.paint_complete_view);
        screen.waitFor(() -> completeView.getVisibility() == View.VISIBLE, "the complete view");
        assertEquals(coins + 1, (int) TimeBank.getInstance().getValue());
        PaintDataEntity finished = PaintScreen.stored("pic_sunrise_a");
        assertTrue(finished.isFinished());
        assertEquals(1f, finished.getProgress(), 0.001f);
        assertEquals(10, finished.getPaintData().size());

        // The coin dialog (no rewarded ad to double it) is collected; then "next" opens the
        // recommendations prepared from the server and ends with RESULT_CODE_FINISH.
        View collect = completeView.findViewById(R.id.action_layout);
        screen.waitFor(collect::isShown, "the coin reward dialog");
        screen.tapView(collect);
        View next = completeView.findViewById(R.id.next);
        screen.waitFor(() -> next.isShown() && next.hasOnClickListeners(), "the next button");

        // The finished picture now lies exactly over the board. A finger on its Watermark asks for
        // a rewarded ad (none here); once the replay ends, one on Play replays it.
        View picture = completeView.findViewById(R.id.thumbnail_view_layout);
        assertArrayEquals(onScreen(completeView.findViewById(R.id.paint_board_layout)), onScreen(picture), 1.5f);
        View watermark = completeView.findViewById(R.id.watermark);
        screen.waitFor(watermark::isShown, "the watermark");
        int toasts = ShadowToast.shownToastCount();
        screen.tapView(watermark);
        String noVideo = screen.activity.getString(R.string.gvessel_common_toast_rv_load_fail);
        screen.waitFor(() -> ShadowToast.shownToastCount() > toasts, "a notice");
        assertEquals(noVideo, ShadowToast.getTextOfLatestToast());
        View play = completeView.findViewById(R.id.play);
        View thumbnail = completeView.findViewById(R.id.thumbnail_view);
        screen.waitFor(() -> thumbnail.getAlpha() == 0 && play.isShown() && play.isEnabled(), "the end of the replay");
        SVGReplayView replay = completeView.findViewById(R.id.svg_replay_view);
        SVGReplayView.AnimationFinishListener showsPlay = replay.getOnAnimationFinishListener();
        int[] replays = {0};
        replay.setOnAnimationFinishListener(() -> {
            replays[0]++;
            showsPlay.onFinish();
        });
        screen.tapView(play);
        screen.waitFor(() -> replays[0] == 1 && play.isShown(), "the end of the second replay");
        screen.tapView(next);
        assertTrue(screen.activity.isFinishing());
        assertEquals(PaintActivity.RESULT_CODE_FINISH, (int) shadowOf(screen.activity).getResultCode());
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ImageRecommendActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(((List<?>) started.getSerializableExtra("paint_data_list")).isEmpty());
    }

    /**
     * Where the view is drawn in the window: left, top, width and height after its scale.
     */
    private static float[] onScreen(View view) {
        int[] at = ViewUtils.getLocationInWindow(view);
        return new float[]{at[0], at[1], view.getWidth() * view.getScaleX(), view.getHeight() * view.getScaleY()};
    }

    private static int paintedCount(SvgDocument svg) {
        int count = 0;
        for (int i = 0; i < svg.getPathGroups().size(); i++) {
            for (SvgDocument.SvgPath path : svg.getPathGroups().valueAt(i)) {
                count += path.isFilled() ? 1 : 0;
            }
        }
        return count;
    }
}
