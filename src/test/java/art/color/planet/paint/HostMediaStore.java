package art.color.planet.paint;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The device's media store (authority "media"), which Robolectric leaves out: it keeps the rows
 * inserted into a collection (e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI) and the file
 * written to each row's URI, so a test sees through the ContentResolver what reached the gallery.
 */
public class HostMediaStore extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.SIZE};

    private final List<Uri> collections = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();
    private File dir;

    /**
     * Registers a new, empty media store for this test.
     */
    public static HostMediaStore create() {
        return Robolectric.buildContentProvider(HostMediaStore.class).create(MediaStore.AUTHORITY).get();
    }

    /**
     * The device's software AVC encoder ("OMX.google.h264.encoder", also found by the type
     * "video/avc"). Robolectric has no H.264 encoder, so this one stands in for it: it takes
     * 1080x1080 NV12 frames and gives for each frame one 8-byte sample, the frame's CRC32, which
     * Robolectric's muxer writes to its file as it comes.
     */
    public static void installAvcEncoder() {
        String name = "OMX.google.h264.encoder";
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        ShadowMediaCodec.CodecConfig encoder = new ShadowMediaCodec.CodecConfig(1080 * 1080 * 3 / 2, 8, (in, out) -> {
            CRC32 crc = new CRC32();
            crc.update(in);
            out.putLong(crc.getValue());
        });
        ShadowMediaCodec.addEncoder(name, encoder);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, encoder);
    }

    @Override
    public boolean onCreate() {
        try {
            dir = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * The new row's URI reads and writes its file. Robolectric opens streams of registered URIs
     * directly, as the ParcelFileDescriptors a provider hands out cannot be closed on this JVM
     * (java.io is not opened to Robolectric).
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        collections.add(uri);
        rows.add(new ContentValues(values));
        Uri row = ContentUris.withAppendedId(uri, rows.size());
        File file = new File(dir, String.valueOf(rows.size()));
        ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        resolver.registerInputStreamSupplier(row, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return row;
    }

    /**
     * The rows of one collection, in insert order; the size is that of the file written so far.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < rows.size(); i++) {
            if (collections.get(i).equals(uri)) {
                ContentValues row = rows.get(i);
                cursor.addRow(new Object[]{i + 1, row.getAsString(COLUMNS[1]), row.getAsString(COLUMNS[2]),
                        row.getAsString(COLUMNS[3]), new File(dir, String.valueOf(i + 1)).length()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
