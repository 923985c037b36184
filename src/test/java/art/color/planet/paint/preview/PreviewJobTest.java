/*
 * Runs the preview of a finished picture against the Backend rule's server. A downloaded item is
 * painted in full and the preview opens. Then save, share and restart are clicked in that order,
 * each checked through the media store, the started intents, the server's log uploads and the
 * stored record. Restart comes last because it resets the record and removes the thumbnail.
 * loggedActions walks the uploaded protobuf batches field by field and keeps the kinds of the
 * actions whose bytes contain the picture's id.
 */
package art.color.planet.paint.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.HostMediaStore;
import art.color.planet.paint.analytics.ActionInfo;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;

import com.google.protobuf.CodedInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * In native graphics mode, BitmapFactory really decodes bytes, so the null checks below test for
 * real images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewJobTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void finishedPictureSavesToGallerySharesAndRestarts() throws Exception {
        // The manifest providers, the media store and a video encoder are set up before the
        // preview opens, because save writes a PNG and an mp4 through the content resolver.
        AndroidHost.createManifestProviders();
        HostMediaStore.create();
        HostMediaStore.installAvcEncoder();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        PaintWorkItem item = PreviewPictures.download(backend.server(), "pic_flower_a");
        PreviewPictures.paint(item, PreviewPictures.regions(PreviewPictures.parse("pic_flower_a")), true);
        OilPreviewActivity activity = PreviewPictures.openPreview(item).get();
        // The save action's label and the visible share action show the preview opened with both
        // actions available.
        assertEquals(activity.getString(R.string.gvessel_yulanye_dialog_save), ((TextView) activity.findViewById(R.id.save_action)).getText().toString());
        assertTrue(activity.findViewById(R.id.share_action).isShown());

        // Save: the picture goes to the gallery and the replay to the videos.
        activity.findViewById(R.id.save_action).performClick();
        // The wait ends at the first toast, and the next line checks that it is the success text.
        PreviewPictures.waitFor("save", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.gvessel_yulanye_toast_save_success), ShadowToast.getTextOfLatestToast());
        try (Cursor images = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue("no image reached the gallery", images.moveToFirst());
            assertEquals("image/png", images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals("Pictures/Color Planet", images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            // Column 0 of the unprojected query is taken as the row id, to build the image's
            // content URI.
            Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getString(0));
            try (InputStream in = resolver.openInputStream(image)) {
                assertNotNull("the gallery file is no image", BitmapFactory.decodeStream(in));
            }
        }
        try (Cursor videos = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue("no video reached the gallery", videos.moveToFirst());
            assertEquals("video/mp4", videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals("Movies/Color Planet", videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            // Any size above zero passes, which shows the replay video has bytes.
            assertTrue("the video is empty", videos.getLong(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)) > 0);
        }

        // Share: a chooser over ACTION_SEND with the image through the app's FileProvider.
        activity.findViewById(R.id.share_action).performClick();
        // Peeking leaves the chooser queued, so getNextStartedActivity can take it next.
        PreviewPictures.waitFor("share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The authority is the package name plus ".fileProvider" and has to match the provider the
        // manifest declares.
        assertEquals(activity.getPackageName() + ".fileProvider", shared.getAuthority());
        // What a receiving app sees first (its bytes come through a ParcelFileDescriptor, which
        // Robolectric cannot close on this JVM, so the file is read directly).
        try (Cursor file = resolver.query(shared, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("share.jpg", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // The size the provider reports must equal the file on disk, so the receiver gets the
            // whole file.
            assertEquals(PaintFiles.getShareImageFile().length(), file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        assertNotNull("the shared file is no image", BitmapFactory.decodeFile(PaintFiles.getShareImageFile().getPath()));

        // Save and share reach the behaviour log on the server.
        ServerBehaviorLogger.flush();
        // flush sends the logs still held, and the wait polls the uploads to the "dohko" endpoint
        // until SHARE_INFO appears. SAVE_INFO is then checked once.
        PreviewPictures.waitFor("behaviour log", () -> loggedActions(backend.server().logUploads("dohko"), "pic_flower_a").contains(ActionInfo.ActionInfoCase.SHARE_INFO));
        assertTrue(loggedActions(backend.server().logUploads("dohko"), "pic_flower_a").contains(ActionInfo.ActionInfoCase.SAVE_INFO));

        // Restart: the record starts over with one more finish, the thumbnail goes, painting opens.
        activity.findViewById(R.id.restart).performClick();
        // Restart stores its changes asynchronously, so the test polls until the record is
        // unfinished again.
        PreviewPictures.waitFor("restart stored", () -> !PreviewPictures.record("pic_flower_a").isFinished());
        PaintDataEntity record = PreviewPictures.record("pic_flower_a");
        // The count is 1 because the finish before restart was kept when the record started over.
        assertEquals(1, record.getPaintFinishTimes());
        assertTrue(record.getPaintData().isEmpty());
        assertEquals(0f, record.getProgress(), 0f);
        assertFalse(PaintFiles.getThumbnailFile("pic_flower_a").exists());
        // The chooser was already taken from the queue, so the next started activity is the
        // painting screen.
        Intent paint = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
        assertEquals("pic_flower_a", ((PaintWorkItem) paint.getSerializableExtra(OilPreviewActivity.INTENT_KEY_DATA_ITEM)).getItemId());
    }

    /**
     * The kinds of the logged actions that name this picture, from every batch the server got.
     */
    static List<ActionInfo.ActionInfoCase> loggedActions(List<byte[]> batches, String itemId) {
        List<ActionInfo.ActionInfoCase> kinds = new ArrayList<>();
        try {
            for (byte[] batch : batches) {
                CodedInputStream in = CodedInputStream.newInstance(batch);
                // readTag returns 0 at the end of input, which ends the loop. A tag is the field
                // number shifted left by 3, ORed with the wire type; tag 34 is (4 << 3) | 2, so
                // field 4, length-delimited.
                for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                    // Only field 4 is read as an action; every other field is skipped whole, so
                    // the reader stays aligned.
                    if (tag >>> 3 != 4) {
                        in.skipField(tag);
                        continue;
                    }
                    byte[] action = in.readByteArray();
                    // ISO-8859-1 maps each byte to one char, so the id's ASCII bytes match even
                    // among binary bytes, before the full parse is paid.
                    if (new String(action, StandardCharsets.ISO_8859_1).contains(itemId)) {
                        kinds.add(ActionInfo.parseFrom(action).getActionInfoCase());
                    }
                }
            }
        } catch (Exception e) {
            // A malformed batch becomes an AssertionError, so the method declares no checked
            // exception and can run inside a waitFor condition.
            throw new AssertionError(e);
        }
        return kinds;
    }
}
