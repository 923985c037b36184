/*
 * Turns coloring artwork into bitmaps and writes bitmaps to storage. SVG documents are rendered
 * either into a 1080-pixel square share image or into a snapshot of a given size. Files and
 * content URIs are decoded in two passes, a bounds pass and then a subsampled pass capped near
 * 2000 pixels, and a watermark can be drawn onto the saved complete image. Other methods rotate
 * bitmaps and write them as JPEG into FileHelper locations or as PNG into the public gallery. Most
 * methods catch their exceptions and report failure as null or false.
 */
package art.color.planet.paint.paint.utils;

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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import art.color.planet.paint.R;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.helper.FileHelper;
import art.color.planet.paint.paint.svg.SVG;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.framework.GVApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    /**
     * Side length of the square from createCompleteBitmap, and the reference size that
     * createSharedBitmap scales the watermark against.
     */
    public static final int PAINT_SHARE_IMG_LENGTH = 1080;
    /**
     * Watermark inset from the bottom-right corner, in pixels at the 1080 reference size, scaled
     * with the image.
     */
    public static final int PAINT_SHARE_WATERMARK_PADDING = 21;

    /**
     * Calculates the sample size for decoding a bitmap at the requested width and height.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // The integer division runs before 0.75 is added, so the cast removes the fraction again:
        // 5000/2000 gives 2, then 2.75, then 2, and 1500/2000 gives 0. The larger of the two axis
        // factors is used.
        final float width = options.outWidth / reqWidth + 0.75f;
        final float height = options.outHeight / reqHeight + 0.75f;
        return Math.max((int) height, (int) width);
    }

    public static Bitmap createCompleteBitmap(SVG svg, PaintDataEntity paintData) {
        // Each id in the saved paint data gets its path's paintable colour, so the render shows
        // the user's fills. Ids that do not resolve to an SVG.Path are skipped.
        for (String paintId : paintData.getPaintData()) {
            SVG.SvgElementBase path = svg.getElementById(paintId);
            if (path instanceof SVG.Path) {
                path.setPaintColor(((SVG.Path) path).getPaintableColor());
            }
        }
        final float imageLength = PAINT_SHARE_IMG_LENGTH;
        // draw svg to bitmap
        float imageWidth = imageLength;
        float imageHeight = imageLength;
        // The view box aspect is fitted inside the square. For example, 800x600 gives a ratio of
        // 1.333, a height of 810 and a top margin of 135, so the drawing fills (0,135,1080,945).
        float ratio = (float)svg.getDocumentViewBox().width() / svg.getDocumentViewBox().height();
        if (ratio > 1.0F) {
            imageHeight = imageWidth / ratio;
        } else {
            imageWidth = imageHeight * ratio;
        }
        float marginLeft = (imageLength - imageWidth) / 2;
        float marginTop = (imageLength - imageHeight) / 2;
        RectF drawRect = new RectF(marginLeft, marginTop, marginLeft + imageWidth, marginTop + imageHeight);

        Paint paint = new Paint();
        // RGB_565 has no alpha, so the white fill gives the letterbox bars, and the svg_background
        // rectangle fills only the drawing area behind the picture.
        Bitmap bitmapComplete = Bitmap.createBitmap((int) imageLength, (int) imageLength, Bitmap.Config.RGB_565);
        Canvas canvasComplete = new Canvas(bitmapComplete);
        canvasComplete.drawColor(Color.WHITE);
        paint.setColor(ContextCompat.getColor(GVApplication.getContext(), R.color.svg_background));
        canvasComplete.drawRect(drawRect, paint);
        canvasComplete.drawPicture(svg.renderToPicture(), drawRect);
        return bitmapComplete;
    }
    public static Bitmap createSharedBitmap(String paintId, Boolean shouldAddWatermarkToBitmap) {
        Bitmap output = null;
        try {
            // The complete image written by saveCompleteImage is preferred, and the thumbnail is
            // used when no complete file exists.
            File paintCompleteFile = FileHelper.getCompleteFile(paintId);
            if (!paintCompleteFile.exists()) {
                paintCompleteFile = FileHelper.getThumbnailFile(paintId);
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A Canvas can draw only onto a mutable bitmap, and the watermark below is drawn
            // straight onto the decoded image.
            opt.inMutable = true;
            output = BitmapFactory.decodeFile(paintCompleteFile.getPath(), opt);
            if (shouldAddWatermarkToBitmap) {
                // Float division: the ratios scale with the image, e.g. a 1080 px side gives 1 and
                // 540 gives 0.5.
                float widthRatio = (float) output.getWidth()/ PAINT_SHARE_IMG_LENGTH;
                float heightRatio = (float) output.getHeight()/ PAINT_SHARE_IMG_LENGTH;
                BitmapFactory.Options optWatermark = new BitmapFactory.Options();
                // Turning off density scaling decodes the watermark at its raw pixel size, so the
                // ratios against 1080 apply to its real pixels.
                optWatermark.inScaled = false;
                Bitmap watermark = BitmapFactory.decodeResource(GVApplication.getContext().getResources(),
                        R.drawable.watermark, optWatermark);
                float markWidth = watermark.getWidth() * widthRatio;
                float markHeight = watermark.getHeight() * heightRatio;
                // The watermark is placed in the bottom-right corner. For example, a 540 px image
                // and a 200x60 mark give a 100x30 rectangle at left 429.5 and top 499.5.
                float desLeft = output.getWidth() - markWidth - PAINT_SHARE_WATERMARK_PADDING * widthRatio;
                float desTop = output.getHeight() - markHeight - PAINT_SHARE_WATERMARK_PADDING * heightRatio;
                RectF desRect = new RectF(desLeft, desTop, desLeft + markWidth, desTop + markHeight);
                Canvas canvas = new Canvas(output);
                canvas.drawBitmap(watermark, null, desRect, null );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When an exception is caught, the caller gets whatever was decoded so far: null if
        // decoding failed, or the bitmap without a watermark if drawing failed.
        return output;
    }

    public static Bitmap decodeUri(Context context, Uri uri) {
        return resolveUriForBitmap(context, uri);
    }

    public static Bitmap getBitmapFromSvg(SVG svg, int width, int height) {
        List<SVG.Path> hittedPaths = new ArrayList<>();
        // Unpainted paths in the currently selected colour have their hit highlight turned off
        // while rendering, so the snapshot leaves the highlight out.
        List<SVG.Path> zeroAreaPaths = svg.getPathsByColor(svg.getCurrentSelectColor());
        if (zeroAreaPaths != null) {
            for (SVG.Path path : zeroAreaPaths) {
                if (!path.isPaint()) {
                    path.setShowHitColor(false);
                    hittedPaths.add(path);
                }
            }
        }

        int picWidth = width;
        int picHeight = height;

        Bitmap.Config conf = Bitmap.Config.RGB_565;
        Rect rect = new Rect(0, 0, picWidth, picHeight);
        Bitmap bmp = Bitmap.createBitmap(picWidth, picHeight, conf); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(ContextCompat.getColor(GVApplication.getContext(), R.color.svg_background));
        // The picture is stretched to fill width x height with no aspect correction.
        canvas.drawPicture(svg.renderToPicture(), rect);

        // Every collected path is set back to showing its hit colour after rendering, whatever its
        // earlier setting was.
        for (SVG.Path hitZeroAreaPath : hittedPaths) {
            hitZeroAreaPath.setShowHitColor(true);
        }
        return bmp;
    }


    /**
     * Returns null when the file is null, missing or can't be decoded.
     */
    public static Drawable getDrawable(@NonNull Context context, File path) {
        Drawable drawable = null;
        Bitmap bitmap = null;
        if (path != null && path.exists()) {
            try {
                bitmap = getImage(path.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return drawable;
    }

    public static Bitmap getImage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //first decode not contain bitmap
        newOpts.inJustDecodeBounds = true;
        // Because inJustDecodeBounds is set, this pass reads only outWidth and outHeight, which
        // the sample size needs before the real decode.
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inSampleSize = calculateInSampleSize(newOpts, 2000, 2000);
        //second decode read image
        newOpts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    private static Bitmap resolveUriForBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // Only content and file URIs are decoded. Any other scheme is logged and gives null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Determine image size of uri
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, options);
                options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
                options.inJustDecodeBounds = false;
                if (stream != null) stream.close();
                // The bounds pass has consumed the first stream, so the URI is opened again for
                // the real decode. The finally block closes this second stream.
                stream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception e) {
                Timber.w(e, "Unable to open content: %s", uri);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Timber.w(e, "Unable to close content: %s", uri);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Timber.w("Unable to close content: %s", uri);
        } else {
            Timber.w("Unable to close content: %s", uri);
        }
        return bitmap;
    }


    /**
     * 旋转图片
     *
     * @param bitmap
     *         需要旋转的图片
     * @param degree
     *         要旋转图片的度数
     *
     * @return 返回处理好的图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {

        //要旋转的图片矩阵
        Matrix matrix = new Matrix();
        //按照指定的度数进行旋转
        matrix.postRotate(degree);
        //旋转图片
        try {
            // When createBitmap returns the source itself, the recycle below is skipped. Otherwise
            // the input is recycled, so callers must use only the returned bitmap.
            Bitmap editBitmap = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (editBitmap == null) {
                editBitmap = bitmap;
            }
            //如果原图不等于旋转好的图片，说明旋转后新生成了一张图片，那就把原来的图片销毁了
            if (bitmap != editBitmap) {
                bitmap.recycle();
                bitmap = editBitmap;
            }
        } catch (OutOfMemoryError | NullPointerException e) {
            e.printStackTrace();
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
        } catch (Throwable e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw e;
        }
        //返回处理好的图片
        return bitmap;
    }


    /**
     * Save bitmap to file
     * @param outputFile: holder of bitmap
     * @param saveBitMap: bitmap
     * @return successed or not
     */
    public static boolean saveBitmap(File outputFile, Bitmap saveBitMap) {
        // The parent directory must already exist, because this method creates no folders. The
        // bitmap is written as JPEG at quality 70.
        if ((outputFile == null) ||
                !outputFile.getParentFile().exists() ||
                (saveBitMap == null)) {
            return false;
        }

        // convert bitmap to stream to save
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            saveBitMap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * 保存图片到相册
     */
    public static boolean saveBitmapToGallery(String folderName, Bitmap bmp) {
        // The file name gets a 12-digit timestamp, so saves made within the same second get the
        // same name.
        String timeStamp = new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format(new Date());
        String fileName = "ColorPlanet_" + timeStamp + ".png";
        OutputStream fos = null;
        try {
            Uri imageUri;
            // From Android Q onward the image goes into MediaStore under Pictures/Color Planet.
            // Before that, it is written as a file in the public Pictures folder, which is created
            // if needed.
            if (Utils.AT_LEAST_Q) {
                Context context = GVApplication.getContext();
                if (context == null) {
                    return false;
                }
                ContentResolver resolver = context.getContentResolver();
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/Color Planet");
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(imageUri);
            } else {
                File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Color Planet");
                if (!pictures.exists() && !pictures.mkdirs()) {
                    return false;
                }
                File imageFile = new File(pictures, fileName);
                imageUri = Uri.fromFile(imageFile);
                fos = new FileOutputStream(imageFile);
            }
            // A null bitmap gives false, but the stream is still flushed and the scan broadcast is
            // still sent.
            boolean success = (bmp != null) && bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // 相册增加文件夹, 让Android系统扫描
            if (imageUri != null) {
                GVApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveCompleteImage(Bitmap bmp, String paintId) {
        try {
            // This writes the same complete file that createSharedBitmap reads first.
            File paintCompleteFile = FileHelper.getCompleteFile(paintId);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(paintCompleteFile));
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveShareImage(Bitmap bmp) {
        try {
            File paintShareFile = FileHelper.getShareFile();
            // Any earlier share image is deleted before the new one is written.
            if (paintShareFile.exists()) {
                paintShareFile.delete();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(paintShareFile));
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveThumbnail(Bitmap bmp, String paintId) {
        try {
            // The JPEG is written to a temporary file first. renameThumbnailTempFile is called
            // only after the write finishes, and an IOException skips it.
            File thumbnailNewFile = FileHelper.getThumbnailTempFile(paintId);
            if (!thumbnailNewFile.exists()) {
                 thumbnailNewFile.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(thumbnailNewFile));

            bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            // Save and rename origin
            FileHelper.renameThumbnailTempFile(paintId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // save bitmap to file with file directory
    public static File saveCropBitmapToFile(Bitmap sharedBitmap, String fileName, String filePath) throws IOException {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        sharedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        bos.flush();
        bos.close();
        return file;
    }
    
}
