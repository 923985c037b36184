/*
 * Exports a time-lapse MP4 of a painting in which the listed SVG elements appear in list order
 * over a duration scaled to their count. exportVideo picks the destination (a MediaStore row on
 * Android Q or later, a public folder otherwise), computes the duration and hands the stream to
 * encodeFrames. encodeFrames redraws the frames into one accumulating bitmap, converts each frame
 * to NV12 with an optional watermark blended in, feeds an AVC encoder, and muxes the output into a
 * temporary file. Only once muxing is done does it copy that file into the destination stream.
 */
package art.color.planet.paint.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.utils.Constants;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.core.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoExporter {

    private SvgDocument svg;
    /**
     * Copied, so later changes to the caller's list do not shift which elements are drawn per
     * frame.
     */
    private List<String> elementIds;

    public VideoExporter(@NonNull SvgDocument svg, @NonNull List<String> elementIds) {
        this.svg = svg;
        this.elementIds = new ArrayList<>(elementIds);
    }

    // Converts the bitmap to NV12 bytes: a Y plane followed by interleaved U and V samples.
    private static byte[] toYuv(Bitmap bitmap, @Nullable WatermarkOverlay overlay) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // full begins at the Y plane size, so after the Y bytes it is reused as the write cursor
        // for the chroma bytes that follow.
        int full = width * height;
        int[] pixels = new int[full];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (overlay != null) {
            overlay.blendOverlay(pixels, width, height);
        }
        // NV12 needs 1.5 bytes per pixel: for a 1080x1080 frame that is 1166400 Y bytes plus
        // 583200 UV bytes, 1749600 in all.
        byte[] data = new byte[full * 3 / 2];
        int index = 0;
        int pixel = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int R = pixels[pixel] >> 16 & 0xff;
                int G = pixels[pixel] >> 8 & 0xff;
                int B = pixels[pixel] & 0xff;
                // White (255,255,255) gives Y = 255 and U = V = 128, the neutral chroma value.
                short Y = (short) ((0.299 * R) + (0.587 * G) + (0.114 * B));
                data[index++] = (byte) (Y < 0 ? 0 : Y > 255 ? 255 : Y);
                // One U/V pair per 2x2 block, taken from the block's top-left pixel.
                if (i % 2 == 0 && j % 2 == 0) {
                    short U = (short) ((-0.169 * R) + (-0.331 * G) + (0.5 * B) + 128);
                    short V = (short) ((0.5 * R) + (-0.419 * G) + (-0.081 * B) + 128);
                    data[full++] = (byte) (U < 0 ? 0 : U > 255 ? 255 : U);
                    data[full++] = (byte) (V < 0 ? 0 : V > 255 ? 255 : V);
                }
                pixel++;
            }
        }
        return data;
    }

    @Nullable
    private static WatermarkOverlay createWatermark() {
        // null means no watermark; toYuv skips blending when the overlay is null.
        if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disables density scaling, so the watermark keeps its resource pixel size whatever the
        // screen density.
        options.inScaled = false;
        Bitmap src = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.watermark, options);
        // 2% of 1080 truncates to 21 px; the placement assumes a 1080x1080 frame, which is the
        // size exportVideo requests.
        int paddingX = (int) (1080 * 0.02f);
        int paddingY = (int) (1080 * 0.02f);
        int width = src.getWidth();
        int height = src.getHeight();
        // Anchors the watermark to the bottom-right corner: a 200 px wide image starts at x = 1080
        // - 200 - 21 = 859.
        int x = (int) (1080 - width - paddingX);
        int y = (int) (1080 - height - paddingY);
        RectF rect = new RectF(x, y, x + width, y + height);
        return new WatermarkOverlay(src, rect);
    }

    public static boolean exportVideo(String paintName, SvgDocument svg, List<String> elementIds, boolean watermark) {
        // Returns false without touching storage when either argument is null.
        if (svg != null && elementIds != null) {
            String filename = Constants.NAME_PREFIX_FOR_SAVE_FILE + new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format(new Date()) +
                    ".mp4";
            OutputStream outputStream = null;
            boolean success = false;
            Uri fileUri = null;
            try {
                if (UiUtils.isAndroidQOrLater) {
                    Context context = AppContext.getContext();
                    if (context == null) {
                        return false;
                    }
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/Color Planet");
                    // Inserts a media row and opens a stream onto it; if the export fails, the
                    // finally block deletes this row again.
                    fileUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputStream = resolver.openOutputStream(fileUri);
                } else {
                    // Before Q the file goes into a folder under the public Pictures directory,
                    // created when missing.
                    File save = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "Color Planet");
                    if (!save.exists()) {
                        if (!save.mkdirs()) {
                            return false;
                        }
                    }
                    File savePath = new File(save, filename);
                    fileUri = Uri.fromFile(savePath);
                    outputStream = new FileOutputStream(savePath);
                }

                // Milliseconds of drawing grow with count, and larger paintings are drawn faster:
                // 300 elements give 1000 × 300 / 120 = 2500 ms, 1200 elements give 1000 × 1200 /
                // 180 ≈ 6667 ms.
                int count = elementIds.size();
                float total = 0;
                if (count <= 500) {
                    total = 1000f * count / 120f;
                } else if (count <= 1000) {
                    total = 1000f * count / 150f;
                } else if (count <= 1500) {
                    total = 1000f * count / 180f;
                } else if (count <= 2000) {
                    total = 1000f * count / 200f;
                } else {
                    total = 1000f * count / 210f;
                }

                // The extra 1000 ms is the hold at the end where encodeFrames shows the completed
                // picture.
                success = new VideoExporter(svg, elementIds).encodeFrames(outputStream, 1080, 1080, 1000 +
                        (long) total, watermark);

                // Asks the media scanner to index the new file so it appears in gallery apps.
                if (success && fileUri != null) {
                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Removes the half-written MediaStore row on failure; the pre-Q file is left in
                // place.
                if (!success && fileUri != null && UiUtils.isAndroidQOrLater) {
                    try {
                        AppContext.getContext().getContentResolver().delete(fileUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return success;
        }
        return false;
    }

    public boolean encodeFrames(@NonNull OutputStream outputStream, int width, int height, long duration,
                                boolean watermark) {
        MediaCodec encoder = null;
        MediaMuxer mediaMuxer = null;
        FileInputStream inputStream = null;
        try {
            // MediaMuxer writes to a file path, not a stream, so the video is built in a temporary
            // file and copied into outputStream afterwards.
            File temp = new File(PaintFiles.getPaintDir(), "temp.mp4");
            if (temp.exists()) {
                boolean deleted = temp.delete();
                if (!deleted) {
                    return false;
                }
            }
            mediaMuxer = new MediaMuxer(temp.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2 * 1000 * 1000);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            // The semi-planar YUV 420 format matches the NV12 layout that toYuv produces.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // On versions newer than R a named software encoder is tried first; any failure falls
            // through to the default AVC encoder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                try {
                    encoder = MediaCodec.createByCodecName("OMX.google.h264.encoder");
                } catch (Exception e) {
                    // fall back to the default AVC encoder below
                    encoder = null;
                }
            }
            if (encoder == null) {
                encoder = MediaCodec.createEncoderByType("video/avc");
            }
            encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            // Fits the viewBox into the frame and centres it: an 800x600 viewBox gives scale
            // 1.333, frameHeight 810 and dy 135, so drawArea is (0, 135, 1080, 945).
            float scale = svg.getViewBox().width() / svg.getViewBox().height();
            float frameWidth = width;
            float frameHeight = height;
            if (scale > 1) {
                frameHeight = frameWidth / scale;
            } else {
                frameWidth = frameHeight * scale;
            }
            float dx = (width - frameWidth) / 2;
            float dy = (height - frameHeight) / 2;

            RectF drawArea = new RectF(dx, dy, frameWidth + dx, frameHeight + dy);
            WatermarkOverlay watermarkOverlay = watermark ? createWatermark() : null;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int backgroundColor = ContextCompat.getColor(AppContext.getContext(), R.color.svg_background);

            Matrix matrix = new Matrix();
            // This bitmap persists across frames; each frame only draws the newly due elements on
            // top of what is already there.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            paint.setColor(backgroundColor);
            canvas.drawRect(drawArea, paint);
            // The matrix passed to render is the one later set on the canvas before paths are
            // drawn, so the paths are placed in the same coordinates as the rendered picture.
            canvas.drawPicture(svg.render(width, height, matrix));

            ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
            byte[] outData;

            long time = 0;
            long nextElement = 0;
            int trackIndex = 0;
            int inputBufIndex;
            long offset = 0;
            int frameIndex = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            do {
                // After end-of-stream has been queued, input is skipped and the loop only drains
                // output; the 100 is a timeout in microseconds.
                inputBufIndex = inputDone ? -1 : encoder.dequeueInputBuffer(100);
                if (inputBufIndex >= 0) {
                    // presentation time in microseconds at 30 fps
                    time = (long) (frameIndex * 33333.332f);
                    // offset is the frame time in milliseconds; frame 30 gives time 999999 µs and
                    // offset 999 ms.
                    offset = time / 1000;
                    // elements are spread over duration - 1000 ms, the last second shows the finished picture
                    long queueCount = duration > 1000 ? elementIds.size() * offset / (duration - 1000) - 1
                            : elementIds.size() - 1;
                    // Clamps the index once offset passes duration - 1000, so the final second
                    // repeats the fully drawn picture.
                    if (queueCount >= elementIds.size()) {
                        queueCount = elementIds.size() - 1;
                    }

                    canvas = new Canvas(bitmap);
                    canvas.save();
                    canvas.setMatrix(matrix);
                    // Draws elements nextElement through queueCount: with 300 elements and 2500
                    // ms, offset 1250 gives queueCount 300 × 1250 / 2500 - 1 = 149, and frame 0
                    // gives -1 so nothing is drawn.
                    for (int i = (int) nextElement; i <= queueCount; i++) {
                        String path = elementIds.get(i);
                        SvgDocument.SvgElement element = svg.getElement(path);
                        if (element instanceof SvgDocument.SvgPath) {
                            paint.setStyle(element.getStyle());
                            paint.setStrokeWidth(element.getStrokeWidth());
                            paint.setColor(((SvgDocument.SvgPath) element).getColor());
                            canvas.drawPath(((SvgDocument.SvgPath) element).getPath(), paint);
                        }
                    }
                    canvas.restore();

                    // Records where the next frame resumes, so no element is drawn twice.
                    nextElement = queueCount + 1;
                    if (frameIndex > 0) {
                        outData = toYuv(bitmap, watermarkOverlay);
                    } else {
                        // the first frame shows the finished picture
                        for (String path : elementIds) {
                            SvgDocument.SvgElement element = svg.getElement(path);
                            if (element instanceof SvgDocument.SvgPath) {
                                element.setColor(((SvgDocument.SvgPath) element).getDefaultColor());
                            }
                        }
                        // Frame 0 uses a separate bitmap, so the accumulating bitmap still starts
                        // from the rendered base for the later frames.
                        Bitmap firstFrame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        Canvas firstCanvas = new Canvas(firstFrame);
                        firstCanvas.drawColor(Color.WHITE);
                        paint.setColor(backgroundColor);
                        firstCanvas.drawRect(drawArea, paint);
                        firstCanvas.drawPicture(svg.render(width, height, new Matrix()));
                        outData = toYuv(firstFrame, watermarkOverlay);
                    }
                    ByteBuffer inBuffer = encoderInputBuffers[inputBufIndex];
                    inBuffer.clear();
                    inBuffer.put(outData);
                    // The first frame whose offset reaches duration carries the end-of-stream
                    // flag, and no more input is queued after it.
                    inputDone = offset >= duration;
                    encoder.queueInputBuffer(inputBufIndex, 0, outData.length, time,
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                    frameIndex++;
                }
                int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 100);

                // The muxer can only get its track from the encoder's actual output format, and
                // writeSampleData needs a started muxer, so the track is added here.
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = encoder.getOutputFormat();
                    trackIndex = mediaMuxer.addTrack(newFormat);
                    mediaMuxer.start();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Refreshes the cached output buffer array when the encoder replaces it.
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (outputBufferIndex >= 0) {
                    ByteBuffer encodedData = encoderOutputBuffers[outputBufferIndex];
                    // Buffers with size 0 carry only flags and are released without writing.
                    if (bufferInfo.size != 0) {
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        mediaMuxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    }
                    // The loop ends only once the end-of-stream flag reaches the output side, so
                    // every queued frame has been written.
                    outputDone = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(outputBufferIndex, false);
                }
            } while (!outputDone);
            encoder.stop();
            encoder.release();
            encoder = null;

            mediaMuxer.stop();
            mediaMuxer.release();
            mediaMuxer = null;

            // Copies the finished temporary MP4 into the destination stream in 8 KB chunks.
            inputStream = new FileInputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
            }
            if (temp.exists()) {
                temp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Release only happens here when an exception skipped the normal stop and release;
            // those calls set both fields to null.
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                encoder.release();
            }
            if (mediaMuxer != null) {
                try {
                    mediaMuxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when no exception was thrown, because the catch block returns false.
        return true;
    }

    /**
     * Holds the watermark's pixels and its rounded placement in frame coordinates.
     */
    private static class WatermarkOverlay {
        private int[] pixels;
        private Rect bounds = new Rect();

        private WatermarkOverlay(Bitmap bitmap, RectF bounds) {
            // Rounds the float placement to whole pixels; the copied region is that rounded width
            // and height taken from the bitmap's top-left corner.
            bounds.round(this.bounds);
            int width = this.bounds.width();
            int height = this.bounds.height();
            pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        /**
         * Blends the watermark into the frame's ARGB array in place; width is the frame's row
         * stride, and the watermark rectangle must lie inside the frame.
         */
        private void blendOverlay(int[] pixels, int width, int height) {
            int w = bounds.width();
            int h = bounds.height();
            for (int i = 0; i < h; i++) {
                // Start of frame row bounds.top + i; alphaOffset is the start of the matching
                // watermark row.
                int offset = (bounds.top + i) * width;
                int alphaOffset = bounds.width() * i;
                for (int j = 0; j < w; j++) {
                    int position = bounds.left + offset + j;
                    int src = pixels[position];
                    int sr = Color.red(src);
                    int sg = Color.green(src);
                    int sb = Color.blue(src);

                    int dest = this.pixels[alphaOffset + j];
                    int dr = Color.red(dest);
                    int dg = Color.green(dest);
                    int db = Color.blue(dest);

                    // Weights come from the watermark's alpha: alpha 0 keeps the frame pixel, 255
                    // replaces it, and alpha 128 with frame red 200 and watermark red 0 gives
                    // about 99.
                    float oneMinusAlphaNorm = 1f - Color.alpha(dest) / 255f;
                    float alphaNorm = Color.alpha(dest) / 255f;

                    int nr = (int) (sr * oneMinusAlphaNorm + dr * alphaNorm);
                    int ng = (int) (sg * oneMinusAlphaNorm + dg * alphaNorm);
                    int nb = (int) (sb * oneMinusAlphaNorm + db * alphaNorm);

                    // Output alpha is forced to 255, since toYuv reads only the colour channels.
                    pixels[position] = Color.argb(255, nr, ng, nb);
                }
            }
        }
    }

}
