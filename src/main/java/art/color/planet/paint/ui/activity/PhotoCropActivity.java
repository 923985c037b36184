/*
 * Lets the user pick a square area of a photo and saves it as a file, returning the path and a
 * camera flag as the activity result. onCreate starts a worker HandlerThread and queues a
 * LoadBitmapTask, which decodes the image from a temp file (camera photos) or the Intent's Uri and
 * rotates it by its EXIF orientation. The task then hands the image to the main thread, which
 * shows it and enables the buttons. Choosing runs getCropBitmap and the save on the same worker
 * thread. Because decode, crop, save and the final recycle are queued on that one thread, they run
 * one after another.
 */
package art.color.planet.paint.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.view.CropView;
import art.color.planet.paint.ui.view.DragAndScaleView;
import art.color.planet.paint.utils.UiUtils;

import logging.core.Logger2;

import java.io.File;
import java.io.IOException;

public class PhotoCropActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Boolean Intent extra: true loads from a temp photo file, false loads from the Intent's data
     * Uri.
     */
    public static final String INTENT_KEY_PHOTO_FROM_CAMERA = "photo_from_camera";
    public static final String RESULT_KEY_PHOTO_FROM_CAMERA = "result_key_photo_from_camera";
    public static final String RESULT_KEY_PHOTO_PATH = "result_key_photo_path";
    /**
     * Boolean Intent extra for the profile flow. It picks the avatar files, a 400 px output limit
     * and JPEG saving.
     */
    public static final String INTENT_KEY_SOURCE_FROM_PROFILE = "source_from_profile";

    /**
     * Single worker looper for decoding, cropping, saving and recycling; mainHandler carries the
     * decoded result back to the UI.
     */
    private Handler workerHandler;
    private Handler mainHandler;

    private DragAndScaleView photoView;
    private CropView cropView;

    private View chooseButton;
    private View cancelButton;

    private Bitmap bitmap;
    private Bitmap cropBitmap;
    private boolean photoFromCamera;
    private boolean sourceFromProfile;
    /**
     * Longest allowed side of the saved crop; onCreate sets it to 400 or 1000.
     */
    public int bitmapMaxLength = 1000;

    /**
     * Maps the crop rectangle from view pixels to bitmap pixels. scale is view pixels per bitmap
     * pixel, including any size difference between the drawable and the bitmap. Example: a
     * 2000x1500 bitmap shown at matrix scale 0.5 with a 600x600 rect at (100,200) and translation
     * (50,100) gives size 1200, x 100 and y 200. Since 1200 exceeds 1000, the result is scaled by
     * 1000/1200 to about 1000x1000.
     */
    private Bitmap getCropBitmap() {
        float imageScale = photoView.getDrawable().getIntrinsicWidth() * 1.f / bitmap.getWidth();
        float scale = imageScale * photoView.getMatrixScale();
        int size = Math.round(Math.min(cropView.getRectWidth() / scale, cropView.getRectHeight() / scale));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Keep the square crop area inside the bitmap bounds.
        int x = Math.round((cropView.getRectLeft() - photoView.getMatrixTransX()) / scale);
        if (x + size > w) {
            x = w - size;
        } else if (x < 0) {
            x = 0;
        }
        int y = Math.round((cropView.getRectTop() - photoView.getMatrixTransY()) / scale);
        if (y + size > h) {
            y = h - size;
        } else if (y < 0) {
            y = 0;
        }
        // If the square is wider than the bitmap, the clamp above leaves x negative. This step
        // ends with x at 0 and size capped at the bitmap width; the y step does the same with the
        // height.
        if (x < 0) {
            size -= x;
            if (size > bitmap.getWidth()) {
                size = bitmap.getWidth();
            }
            x = 0;
        }
        if (y < 0) {
            size -= y;
            if (size > bitmap.getHeight()) {
                size = bitmap.getHeight();
            }
            y = 0;
        }

        // Scale the crop down so it does not exceed bitmapMaxLength.
        if(bitmapMaxLength < size) {
            Matrix matrix = new Matrix();
            float bmscale = bitmapMaxLength*1.f / size;
            matrix.postScale(bmscale, bmscale);
            return Bitmap.createBitmap(bitmap, x, y, size, size, matrix, true);
        } else {
            // No scaling matrix is needed when the square already fits within bitmapMaxLength.
            return Bitmap.createBitmap(bitmap, x, y, size, size, null, true);
        }
    }

    private void initView() {
        photoView = findViewById(R.id.iv_photo);
        cropView = findViewById(R.id.iv_crop_view);

        chooseButton = findViewById(R.id.button_crop_choose);
        // Both buttons stay disabled until setPhotoBitmap runs, so nothing can be chosen before a
        // bitmap exists.
        chooseButton.setEnabled(false);
        chooseButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.button_crop_cancel);
        cancelButton.setEnabled(false);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Runs on the worker thread, queued by onDestroy, so it cannot recycle a bitmap while a crop
     * queued earlier is still using it.
     */
    private void recycleBitmap() {
        if(bitmap!=null){
            bitmap.recycle();
            bitmap = null;
        }
        if(cropBitmap!=null){
            cropBitmap.recycle();
            cropBitmap = null;
        }
    }

    /**
     * Runs on the main thread once decoding succeeds; the crop view's rect is passed so the image
     * is placed relative to the crop area.
     */
    private void setPhotoBitmap() {
        photoView.setImageBitmap(bitmap, cropView.getRect());
        chooseButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (R.id.button_crop_choose == v.getId()) {
            // The crop and file write run off the main thread. A null crop, or a failed save in
            // the non-profile branch, returns RESULT_CANCELED.
            workerHandler.post(() -> {
                cropBitmap = getCropBitmap();
                if (cropBitmap != null) {
                    Logger2.logFormat("crop bitmap：%s * %s", cropBitmap.getWidth(), cropBitmap.getHeight());
                    if(sourceFromProfile) {
                        // Profile crops are written as JPEG to the fixed avatar crop file. Other
                        // crops go to a newly created photo file.
                        File cropFile = PaintFiles.getAvatarCropFile();
                        BitmapUtils.saveJpegToFile(cropFile, cropBitmap);
                        Intent result = new Intent();
                        result.putExtra(RESULT_KEY_PHOTO_PATH, cropFile.getAbsolutePath());
                        result.putExtra(RESULT_KEY_PHOTO_FROM_CAMERA, photoFromCamera);
                        setResult(Activity.RESULT_OK, result);
                    } else {
                        File photoFile = PaintFiles.createPhotoFile();
                        try {
                            BitmapUtils.saveBitmapToDirectory(cropBitmap, photoFile.getName(), photoFile.getParent());
                        } catch (IOException e) {
                            // A failed save is logged and the crop is cancelled.
                            e.printStackTrace();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            return;
                        }
                        Intent result = new Intent();
                        result.putExtra(RESULT_KEY_PHOTO_PATH, photoFile.getAbsolutePath());
                        result.putExtra(RESULT_KEY_PHOTO_FROM_CAMERA, photoFromCamera);
                        setResult(Activity.RESULT_OK, result);
                    }
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            });
        } else if (R.id.button_crop_cancel == v.getId()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread workerThread = new HandlerThread(PhotoCropActivity.class.getName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        initView();
        // Without an Intent nothing is loaded, and the buttons stay disabled.
        if(getIntent()!=null){
            sourceFromProfile = getIntent().getBooleanExtra(INTENT_KEY_SOURCE_FROM_PROFILE, false);
            // Profile images are capped at 400 px per side; others at 1000 px.
            bitmapMaxLength = sourceFromProfile? 400:1000;
            photoFromCamera = getIntent().getBooleanExtra(INTENT_KEY_PHOTO_FROM_CAMERA, false);
            if (photoFromCamera) {
                if(sourceFromProfile) {
                    workerHandler.post(new LoadBitmapTask(PaintFiles.getAvatarTempFile().getAbsolutePath()));
                } else {
                    workerHandler.post(new LoadBitmapTask(PaintFiles.getTempPhotoFile().getAbsolutePath()));
                }
            } else {
                Uri uri = getIntent().getData();
                // A non-camera launch with no data Uri queues no load, so only the disabled
                // buttons appear.
                if (uri != null) {
                    workerHandler.post(new LoadBitmapTask(uri));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending tasks are dropped first, so the recycle posted next runs right after any task
        // already running.
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler.post(this::recycleBitmap);
        if(photoFromCamera){
            File tempFile;
            if(sourceFromProfile){
                tempFile = PaintFiles.getAvatarTempFile();
            } else {
                tempFile = PaintFiles.getTempPhotoFile();
            }
            if (tempFile.exists()) {
                // The camera temp file is only an input for this screen, so it is deleted when the
                // screen closes.
                tempFile.delete();
            }
        }
        // quitSafely still runs messages already due, which includes the recycle posted just
        // above, before the thread stops.
        workerHandler.getLooper().quitSafely();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean canShowMigrateProgressFloatV() {
        return false;
    }

    // Decodes the source (a file path for camera photos, otherwise a Uri) on the worker thread.
    class LoadBitmapTask implements Runnable {
        /**
         * A String path when photoFromCamera is true, otherwise a Uri; run() casts by the same
         * flag that onCreate used to choose it.
         */
        Object source;

        LoadBitmapTask(Object source) {
            this.source = source;
        }

        @Override
        public void run() {
            if (photoFromCamera) {
                String path = (String) source;
                // The decoded image is rotated by the angle read from its EXIF data, so the crop
                // matches the photo's upright view.
                PhotoCropActivity.this.bitmap = BitmapUtils.rotateBitmap(BitmapUtils.loadScaledBitmap(path), UiUtils.readExifRotationFromPath(path));
            } else {
                Uri uri = (Uri)source;
                if (uri != null) {
                    PhotoCropActivity.this.bitmap = BitmapUtils.rotateBitmap(BitmapUtils.loadBitmapFromUri(PhotoCropActivity.this, uri), UiUtils.readExifRotation(PhotoCropActivity.this, uri));
                }
            }
            // Success posts setPhotoBitmap to the main thread. A failed decode cancels the
            // activity.
            if (PhotoCropActivity.this.bitmap != null) {
                Logger2.logFormat("decode bitmap：%s * %s", PhotoCropActivity.this.bitmap.getWidth(), PhotoCropActivity.this.bitmap.getHeight());
                mainHandler.post(PhotoCropActivity.this::setPhotoBitmap);
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }
}
