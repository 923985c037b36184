/*
 * Checks the preview screen against pictures set up the way the app leaves them: each test
 * downloads a picture from the stub backend through PreviewPictures, stores a painted record and
 * thumbnail, then opens or renders the preview. The tests cover the replay order, continuing an
 * unfinished picture in the painting screen, tapping the watermark when no rewarded ad can be
 * shown, and the watermark's scale when only the thumbnail is left. Every test calls
 * AndroidHost.createManifestProviders before it touches the downloader or the repository.
 */
package art.color.planet.paint.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.paint.view.SVGReplayView;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PreviewRulesTest {

    /**
     * Supplies the stub server whose baseUrl PreviewPictures.download builds the zip and thumbnail
     * URLs from.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * The replay paints the regions in the order the user painted them, not in document order.
     */
    @Test
    public void replayPaintsRegionsInPaintedOrder() throws Exception {
        AndroidHost.createManifestProviders();
        PaintWorkItem item = PreviewPictures.download(backend.server(), "pic_house_a");
        SvgDocument svg = PreviewPictures.parse("pic_house_a");
        List<String> order = PreviewPictures.regions(svg);
        // Reversing the palette order makes the painted order differ from document order, so a
        // replay that walked the document instead of the record would fail the comparison at the
        // end.
        Collections.reverse(order);
        // Passing true marks the record finished, so the preview treats it as a completed picture
        // and the square picture is cached too.
        PreviewPictures.paint(item, order, true);
        OilPreviewActivity activity = PreviewPictures.openPreview(item).get();

        SVGReplayView replay = activity.findViewById(R.id.svg_replay_view);
        List<String> drawn = new ArrayList<>();
        for (String id : order) {
            // Keeps, for each region in painted order, the point list that Robolectric's
            // ShadowPath holds for its path; these strings are what the canvas description later
            // names after "Path ".
            drawn.add(((ShadowPath) Shadow.extract(((SvgDocument.SvgPath) svg.getElement(id)).getPath())).getPoints().toString());
        }
        // Polls the main looper for up to 30 s until the replay bitmap's description includes the
        // last painted region, which means the replay has drawn every region.
        PreviewPictures.waitFor("replay", () -> replay.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) replay.getDrawable()).getBitmap()).getDescription().contains(drawn.get(drawn.size() - 1)));
        // Robolectric's canvas notes each path it draws on the bitmap ("Path [points]").
        List<String> replayed = new ArrayList<>();
        // Splits the description into lines and keeps only the "Path " entries, with that prefix
        // cut off so they compare directly with the strings in drawn.
        for (String line : shadowOf(((BitmapDrawable) replay.getDrawable()).getBitmap()).getDescription().split("\n")) {
            if (line.startsWith("Path ")) {
                replayed.add(line.substring("Path ".length()));
            }
        }
        // Only the first drawn.size() Path lines are compared, so any later lines are ignored; if
        // the bitmap noted fewer paths than that, subList throws and the test fails.
        assertEquals(drawn, replayed.subList(0, drawn.size()));
    }

    @Test
    public void unfinishedPictureContinuesInPaintActivity() throws Exception {
        AndroidHost.createManifestProviders();
        PaintWorkItem item = PreviewPictures.download(backend.server(), "pic_tree_a");
        List<String> regions = PreviewPictures.regions(PreviewPictures.parse("pic_tree_a"));
        // Paints the first half of the regions with integer division (7 regions give the first 3)
        // and leaves the record unfinished.
        PreviewPictures.paint(item, regions.subList(0, regions.size() / 2), false);
        OilPreviewActivity activity = PreviewPictures.openPreview(item).get();

        TextView action = activity.findViewById(R.id.save_action);
        // An unfinished picture shows the continue label on the action button, hides sharing and
        // shows no watermark.
        assertEquals(activity.getString(R.string.gvessel_yulanye_dialog_continue), action.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.share_action).getVisibility());
        assertFalse(activity.findViewById(R.id.watermark).isShown());
        action.performClick();
        // The click must start PaintActivity carrying the same item under INTENT_KEY_DATA_ITEM.
        Intent paint = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
        assertEquals("pic_tree_a", ((PaintWorkItem) paint.getSerializableExtra(OilPreviewActivity.INTENT_KEY_DATA_ITEM)).getItemId());
        // The stored record still has the progress counted from the painted half, so continuing
        // did not reset it.
        assertTrue(PreviewPictures.record("pic_tree_a").getProgress() > 0);
    }

    /**
     * With no rewarded ad to show, tapping the watermark leaves it on the picture and the record
     * unrewarded.
     */
    @Test
    public void watermarkStaysWhenNoAdIsShown() throws Exception {
        AndroidHost.createManifestProviders();
        PaintWorkItem item = PreviewPictures.download(backend.server(), "pic_boat_a");
        // All regions painted with finished set to true, so the preview is for a completed picture
        // that has not been rewarded.
        PreviewPictures.paint(item, PreviewPictures.regions(PreviewPictures.parse("pic_boat_a")), true);
        OilPreviewActivity activity = PreviewPictures.openPreview(item).get();
        View watermark = activity.findViewById(R.id.watermark);
        assertEquals(View.VISIBLE, watermark.getVisibility());

        // With no rewarded ad available, the tap ends in the ad-load-failure toast; the wait polls
        // for that text.
        watermark.performClick();
        String noAd = activity.getString(R.string.gvessel_common_toast_rv_load_fail);
        PreviewPictures.waitFor("no ad", () -> noAd.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, watermark.getVisibility());
        // After the failure the loading overlay is hidden again, the watermark remains and the
        // record's rewarded flag stays false.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_loading).getVisibility());
        assertFalse(PreviewPictures.record("pic_boat_a").isRewarded());
    }

    /**
     * A finished picture whose square image was never made (one restored from a cloud backup has
     * only its thumbnail) is saved and shared from its thumbnail, with the watermark scaled to it:
     * 240x64 at 1080 px is 120x32 on the 540 px thumbnail.
     */
    @Test
    public void watermarkIsScaledToTheThumbnail() throws Exception {
        AndroidHost.createManifestProviders();
        PaintWorkItem item = PreviewPictures.download(backend.server(), "pic_fish_a");
        PreviewPictures.paint(item, PreviewPictures.regions(PreviewPictures.parse("pic_fish_a")), true);
        // The assertion requires the completed-picture file to exist and be removed, which leaves
        // only the 540 px thumbnail to build the image from.
        assertTrue(PaintFiles.getCompleteFile("pic_fish_a").delete());

        Bitmap picture = BitmapUtils.loadBitmapWithWatermark("pic_fish_a", true);
        // The width of 540 shows that the image came from the thumbnail that paint rendered at
        // 540x540.
        assertEquals(540, picture.getWidth());
        // Robolectric's canvas notes where each bitmap was drawn.
        Matcher watermark = Pattern.compile("watermark at \\(([-0-9.]+),([-0-9.]+)\\) with height=([0-9.]+) and width=([0-9.]+)")
                .matcher(shadowOf(picture).getDescription());
        assertTrue(shadowOf(picture).getDescription(), watermark.find());
        // Width 240 scaled by 540/1080 gives 120, and height 64 gives 32, each within half a
        // pixel.
        assertEquals(120f, Float.parseFloat(watermark.group(4)), 0.5f);
        assertEquals(32f, Float.parseFloat(watermark.group(3)), 0.5f);
        // Expects x = 540 - 120 - 10.5 = 409.5: the watermark's right edge sits 10.5 px in from
        // the thumbnail's edge, which is 21 px at the 1080 px scale.
        assertEquals(540 - 120 - 10.5f, Float.parseFloat(watermark.group(1)), 0.5f);
    }
}
