/*
 * Renders coloring SVG documents into bitmaps, decodes bitmaps from files and content URIs with
 * downsampling, watermarks and rotates them, and writes them as JPEG or PNG to app storage, the
 * share cache or the device gallery. All methods are static and share no state. Decoding goes
 * through calculateSampleSize to shrink large images toward 2000 pixels per side. Locations for
 * completed pictures, thumbnails and the share image come from PaintFiles, and saveBitmap writes
 * the completed file that loadBitmapWithWatermark reads first.
 */
package art.color.planet.paint.bitmap;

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
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.utils.Constants;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.core.AppContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class BitmapUtils {
    /**
     * Integer division happens before the 0.75 is added, so the fraction is dropped first. A
     * 4000x3000 image with a 2000x2000 target gives 4000/2000=2, then 2.75, then 2, and
     * 3000/2000=1, then 1.75, then 1, so the larger value, 2, is returned.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return Math.max((int) (options.outWidth / reqWidth + 0.75f), (int) (options.outHeight / reqHeight + 0.75f));
    }

    /**
     * Every path whose id is listed in the paint data gets its target fill. The fills are changed
     * on the passed document and are not reset. The whole drawing is then centred on a 1080x1080
     * white square over a rectangle of the SVG background color.
     */
    public static Bitmap renderSquarePicture(SvgDocument svgDocument, PaintDataEntity paintData) {
        SvgDocument.SvgElement element;
        for (String clearPaintColor : paintData.getPaintData()) {
            element = svgDocument.getElementById(clearPaintColor);
            if (element instanceof SvgDocument.SvgPath) {
                element.setFill(((SvgDocument.SvgPath) element).getTargetFill());
            }
        }
        // The longer side of the view box is fitted to 1080. A 200x100 box (ratio 2.0) gives
        // 1080x540 at left 0, top 270. A 100x200 box (ratio 0.5) gives 540x1080 at left 270, top
        // 0.
        float aspectRatio = svgDocument.getViewBox().width() / svgDocument.getViewBox().height();
        float pictureWidth = 1080.0f;
        float pictureHeight = aspectRatio > 1.0f ? 1080.0f / aspectRatio : 1080.0f;
        if (aspectRatio <= 1.0f) {
            pictureWidth = aspectRatio * 1080.0f;
        }
        float left = (1080.0f - pictureWidth) / 2.0f;
        float top = (1080.0f - pictureHeight) / 2.0f;
        RectF rectF = new RectF(left, top, pictureWidth + left, pictureHeight + top);
        Paint paint = new Paint();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        //add white bg
        canvas.drawColor(Color.WHITE);
        paint.setColor(ContextCompat.getColor(AppContext.getContext(), R.color.svg_background));
        canvas.drawRect(rectF, paint);

        canvas.drawPicture(svgDocument.renderToPicture(), rectF);
        return bitmap;
    }

    /**
     * Uses the completed image, falling back to the thumbnail when it does not exist. Every
     * exception is caught and printed, so a failed decode yields null or an unwatermarked bitmap.
     * The bitmap is decoded mutable because the watermark is drawn straight onto it.
     */
    public static Bitmap loadBitmapWithWatermark(String itemId, Boolean withWatermark) {
        float scaleX;
        float scaleY;
        float watermarkWidth;
        float watermarkHeight;
        Bitmap bitmap = null;
        try {
            File completeFile = PaintFiles.getCompleteFile(itemId);
            if (!completeFile.exists()) {
                completeFile = PaintFiles.getThumbnailFile(itemId);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeFile(completeFile.getPath(), options);
            if (withWatermark) {
                // The watermark size and its 21-pixel corner inset are defined for a 1080-pixel
                // image and scaled per axis. For a 2160x2160 bitmap both scales are 2, so the
                // inset becomes 42 pixels and the watermark doubles in size, bottom-right.
                scaleX = bitmap.getWidth() / 1080f;
                scaleY = bitmap.getHeight() / 1080f;
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                // Turning off inScaled keeps the resource at its stored pixel size instead of
                // density-scaling it, so the 1080-based scaling above is the only one applied.
                options2.inScaled = false;
                Bitmap watermark = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.watermark, options2);
                watermarkWidth = scaleX * watermark.getWidth();
                watermarkHeight = scaleY * watermark.getHeight();
                float insetX = 21 * scaleX;
                float left = bitmap.getWidth() - watermarkWidth - insetX;
                float insetY = 21 * scaleY;
                float top = bitmap.getHeight() - watermarkHeight - insetY;
                new Canvas(bitmap).drawBitmap(watermark, null, new RectF(left, top, left + watermarkWidth, top + watermarkHeight), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        return decodeUri(context, uri);
    }

    /**
     * Unfilled paths are hidden for this render and made visible again afterwards. The picture is
     * stretched to fill width by height, so a different aspect ratio distorts it.
     */
    public static Bitmap renderToBitmap(SvgDocument svgDocument, int width, int height) {
        List<SvgDocument.SvgPath> hiddenPaths = new ArrayList<>();
        List<SvgDocument.SvgPath> paths = svgDocument.collectPaths(svgDocument.getRootElement());
        // A null path list skips the hiding step and the document is drawn as it stands.
        if (paths != null) {
            for (SvgDocument.SvgPath svgPath : paths) {
                if (!svgPath.isFilled()) {
                    svgPath.setVisible(false);
                    hiddenPaths.add(svgPath);
                }
            }
        }
        Bitmap.Config config = Bitmap.Config.RGB_565;
        Rect rect = new Rect(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no transparency, so this fill is what shows wherever hidden paths leave
        // gaps.
        canvas.drawColor(ContextCompat.getColor(AppContext.getContext(), R.color.svg_background));
        canvas.drawPicture(svgDocument.renderToPicture(), rect);
        Iterator<SvgDocument.SvgPath> it = hiddenPaths.iterator();
        while (it.hasNext()) {
            it.next().setVisible(true);
        }
        return bitmap;
    }

    /**
     * Two decode passes: the first reads only the dimensions into options, which
     * calculateSampleSize turns into a sample size. The second decodes the pixels with that size.
     */
    public static Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateSampleSize(options, 2000, 2000);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Only content and file URIs are decoded; a null URI or any other scheme returns null. It uses
     * the same bounds-then-pixels passes as loadScaledBitmap, and any failure is logged and yields
     * null.
     */
    private static Bitmap decodeUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("content".equals(scheme) || "file".equals(scheme)) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                options.inSampleSize = calculateSampleSize(options, 2000, 2000);
                options.inJustDecodeBounds = false;
                // the bounds pass consumed the stream, so it is reopened for the real decode
                if (inputStream != null) {
                    inputStream.close();
                }
                inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                Timber.w(e, "Unable to open content: %s", uri);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Timber.w(e, "Unable to close content: %s", uri);
                    }
                }
            }
        } else if ("android.resource".equals(scheme)) {
            Timber.w("Unable to close content: %s", uri);
        } else {
            Timber.w("Unable to close content: %s", uri);
        }
        return bitmap;
    }

    /**
     * Returns a rotated copy and recycles the input whenever the copy is a different bitmap, so
     * callers must use only the returned bitmap afterwards. On OutOfMemoryError or
     * NullPointerException the input is returned and not recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Bitmap bitmap2 = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (createBitmap != null) {
                bitmap2 = createBitmap;
            } else {
                bitmap2 = bitmap;
            }
            return bitmap2;
        } catch (OutOfMemoryError | NullPointerException e) {
            e.printStackTrace();
            bitmap2 = bitmap;
            return bitmap2;
        } finally {
            if (bitmap != bitmap2) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Returns false without writing when the file or bitmap is null or the parent directory is
     * missing. Otherwise it writes JPEG at quality 70 and returns true once flushed.
     */
    public static boolean saveJpegToFile(File file, Bitmap bitmap) {
        if (file == null || !file.getParentFile().exists() || bitmap == null) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean saveToGallery(String filename, Bitmap bitmap) {
        Uri uri = null;
        // The filename argument is overwritten. The saved name is always the save prefix, a
        // timestamp down to seconds and .png.
        filename = Constants.NAME_PREFIX_FOR_SAVE_FILE + new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".png";
        boolean result = false;
        OutputStream fos = null;
        try {
            // From Android Q the image is inserted through MediaStore under Pictures/Color Planet.
            // Earlier versions write the file straight into the public Pictures/Color Planet
            // directory, creating it if needed and returning false if that fails.
            if (UiUtils.isAndroidQOrLater) {
                Context context = AppContext.getContext();
                if (context == null) return false;
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "Color Planet");
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(uri);
            } else {
                File imagesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "Color Planet");


                if (!imagesDir.exists()) {
                    if (!imagesDir.mkdirs()) {
                        return false;
                    }
                }
                File file = new File(imagesDir, filename);
                uri = Uri.fromFile(file);

                fos = new FileOutputStream(file);
            }

            // A null bitmap writes nothing and leaves the result false, but the stream is still
            // flushed and the scan broadcast still sent.
            if (bitmap != null) {
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            fos.flush();

            if (uri != null) {
                // The media scan broadcast gets the new image indexed, using the MediaStore URI or
                // the file URI depending on the branch taken.
                AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Overwrites the item's completed image as JPEG quality 80. This is the file
     * loadBitmapWithWatermark prefers. Failures are only printed.
     */
    public static void saveBitmap(Bitmap bitmap, String itemId) {
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(PaintFiles.getCompleteFile(itemId)))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory and file as needed and writes JPEG at quality 40. Write errors reach
     * the caller as IOException instead of being swallowed.
     */
    public static File saveBitmapToDirectory(Bitmap bitmap, String fileName, String directory) throws IOException {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(directory, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bufferedOutputStream);
            bufferedOutputStream.flush();
        }
        return file;
    }

    /**
     * Replaces the single share image file with this bitmap as JPEG quality 80. Errors are printed
     * and swallowed.
     */
    public static void saveBitmapToCache(Bitmap bitmap) {
        try {
            File shareImageFile = PaintFiles.getShareImageFile();
            if (shareImageFile.exists()) {
                shareImageFile.delete();
            }
            try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(shareImageFile))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                bufferedOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The thumbnail goes to a temporary file first. PaintFiles.finishThumbnail is called only
     * after the inner try has closed the stream, so the file is fully written by then. If writing
     * throws, it is not called.
     */
    public static void saveBitmapAndRegister(Bitmap bitmap, String itemId) {
        try {
            File thumbnailTempFile = PaintFiles.getThumbnailTempFile(itemId);
            if (!thumbnailTempFile.exists()) {
                thumbnailTempFile.createNewFile();
            }
            try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(thumbnailTempFile))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                bufferedOutputStream.flush();
            }
            PaintFiles.finishThumbnail(itemId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
