/*
 * Previews one saved painting: shows its thumbnail, then a background thread loads the item's
 * stored paint record and SVG data and posts them to the main thread, where the action buttons are
 * set up and the replay view plays the painting once the thumbnail fades out. A finished work can
 * be saved to the gallery (image plus exported video) or shared through a chooser, while an
 * unfinished one reopens the paint screen. When ads are enabled, a finished work that has not been
 * rewarded shows a watermark, and watching a reward ad removes it and stores a rewarded flag.
 * Worker threads and the main thread share paintDataEntity, replaySVG and isFinish, and
 * saveAction's enabled state serves as the gate that says data has loaded and no save or share is
 * running.
 */
package art.color.planet.paint.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.ad.AdTracker;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.crypto.DecryptingInputStream;
import art.color.planet.paint.crypto.StreamWrapper;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.paint.view.SVGReplayView;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.storage.VideoExporter;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.PreviewViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvara.app.core.AppContext;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import timber.log.Timber;

public class OilPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Minimum time in milliseconds between the start of loading and the first replay, measured
     * from parseSvgStartTime by startReplay.
     */
    private static final long PLAY_START_DELAY = 500;

    /**
     * Created when the activity is constructed, so posts from worker threads run on the main
     * thread; onDestroy clears every pending callback on it.
     */
    private Handler handler = new Handler();

    /**
     * Request code for PaintActivity launches; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int START_PAINT_ACTIVITY_REQUEST_CODE = 100;

    private String itemId;

    /**
     * Extra key for the serialized PaintWorkItem, written by both launch helpers and read in
     * onCreate.
     */
    public static final String INTENT_KEY_DATA_ITEM = "data_item";

    private SVGReplayView svgReplayView;

    private PaintWorkItem itemData;

    private AppCompatImageView thumbnailView;

    private AppCompatImageView watermarkView;

    /**
     * Created lazily on the first watermark tap and then reused; onPause cancels any request it
     * has pending.
     */
    private RewardAdLoader playRewardAdsHelper;

    private View flLoadingView;

    private MyLottieAnimationView loaddingView;

    private View restart;

    private AppCompatTextView saveAction;

    private AppCompatTextView shareAction;

    /**
     * Set by the loader thread from the stored record; it picks save and share for finished works,
     * or continue painting otherwise.
     */
    private boolean isFinish;

    /**
     * Written by the loader thread and changed by the reward and restart paths; while it is still
     * null, restart and save cannot have been enabled by loading.
     */
    private PaintDataEntity paintDataEntity;

    private SvgDocument replaySVG;

    private PreviewViewModel previewViewModel;

    /**
     * Taken just before the loader thread starts, so the replay delay includes the time spent
     * reading and parsing.
     */
    private long parseSvgStartTime;

    private View saveLoadingView;

    /**
     * Origin label from the "source" extra; it is only logged and passed on to PaintActivity.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        overridePendingTransition(0, 0);

        source = getIntent().getStringExtra("source");
        itemData = (PaintWorkItem) getIntent().getSerializableExtra(INTENT_KEY_DATA_ITEM);
        // Without an item there is nothing to preview, and the return skips all view setup.
        if (itemData == null) {
            finish();
            return;
        }
        itemId = itemData.getItemId();
        svgReplayView = findViewById(R.id.svg_replay_view);
        thumbnailView = findViewById(R.id.thumbnail_view);
        watermarkView = findViewById(R.id.watermark);
        watermarkView.setOnClickListener(this);
        flLoadingView = findViewById(R.id.fl_loading);
        loaddingView = findViewById(R.id.iv_loading);
        restart = findViewById(R.id.restart);
        restart.setOnClickListener(this);
        restart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    restart.setAlpha(0.4f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    restart.setAlpha(1f);
                }
                return false;
            }
        });
        saveAction = findViewById(R.id.save_action);
        shareAction = findViewById(R.id.share_action);
        saveLoadingView = findViewById(R.id.save_loading_view);
        findViewById(R.id.save_action).setOnClickListener(this);
        findViewById(R.id.share_action).setOnClickListener(this);
        findViewById(R.id.root_layout).setOnClickListener(this);
        findViewById(R.id.dialog_layout).setOnClickListener(this);


        // The thumbnail must exist before anything else loads; otherwise the screen closes at
        // once.
        File file = PaintFiles.getThumbnailFile(itemId);
        if (!file.exists()) {
            finish();
            return;
        }
        // Disk and memory caches are skipped, so a thumbnail file rewritten after repainting is
        // never served from a stale cache entry.
        GlideHelper.withFragmentActivity(this)
                .load(Uri.fromFile(file).toString())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(thumbnailView);

        previewViewModel = ViewModelProviders.of(this, new BaseViewModel.Factory(getApplication())).get(PreviewViewModel.class);
        if (!TextUtils.isEmpty(itemId)) {
            parseSvgStartTime = System.currentTimeMillis();
            // Two separate posts: the buttons are configured as soon as the record loads, before
            // the slower SVG parse finishes, and the replay is posted afterwards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    paintDataEntity = previewViewModel.getPaintDataEntity(itemId);
                    isFinish = paintDataEntity != null && paintDataEntity.isFinished();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // No stored record for this id closes the preview instead of showing
                            // empty buttons.
                            if (paintDataEntity == null) {
                                finish();
                                return;
                            }
                            // The watermark is shown only for finished works while ads are enabled
                            // and no reward has been earned for this item.
                            if (paintDataEntity.isFinished() && AdsManager.isAdsEnabled() && !paintDataEntity.isRewarded()) {
                                watermarkView.setVisibility(View.VISIBLE);
                            }
                            saveAction.setEnabled(true);
                            // Finished works get the save label with finish colours and a visible
                            // share button; unfinished ones get the continue label and no share.
                            saveAction.setText(isFinish ? R.string.gvessel_yulanye_dialog_save : R.string.gvessel_yulanye_dialog_continue);
                            saveAction.setTextColor(isFinish ? ContextCompat.getColor(OilPreviewActivity.this, R.color.finish_text) : Color.WHITE);
                            saveAction.setBackground(ContextCompat.getDrawable(OilPreviewActivity.this, isFinish ? R.drawable.finish_button_bg : R.drawable.preview_dialog_action));
                            saveAction.setVisibility(View.VISIBLE);
                            shareAction.setVisibility(isFinish ? View.VISIBLE : View.GONE);
                        }
                    });
                    // Runs on the worker thread after the first post, so the buttons are already
                    // usable while the file is read and parsed.
                    replaySVG = parseSvg();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed parse returns null, which leaves the thumbnail on screen
                            // with no replay.
                            if (paintDataEntity != null && replaySVG != null) {
                                startReplay();
                            }
                        }
                    });
                }
            }).start();
        } else {
            // An empty item id is treated like a missing item and closes the screen.
            finish();
            return;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending reward ad and hides its overlay so the loading animation is not left
        // running when the screen comes back.
        cancelHintRewardAd();
    }

    private void cancelHintRewardAd() {
        if (playRewardAdsHelper != null) {
            playRewardAdsHelper.cancelPendingRequest();
        }
        hideLoading();
    }

    private void startReplay() {
        // If loading took 700 ms, the replay starts at once; if it took 120 ms, it is posted 500 -
        // 120 = 380 ms later.
        if (System.currentTimeMillis() - parseSvgStartTime >= PLAY_START_DELAY) {
            showReplayAnimation();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showReplayAnimation();
                }
            }, PLAY_START_DELAY - (System.currentTimeMillis() - parseSvgStartTime));
        }
    }

    private void showReplayAnimation() {
        // Once a replay ends, the finish listener starts it again after 2 seconds, so the replay
        // loops until the handler is cleared.
        svgReplayView.setData(replaySVG, paintDataEntity.getPaintData());
        svgReplayView.setOnAnimationFinishListener(new SVGReplayView.AnimationFinishListener() {
            @Override
            public void onFinish() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        svgReplayView.playSVG();
                    }
                }, 2000);
            }
        });

        // The thumbnail fades out over 800 ms, and the first replay starts 500 ms after the fade
        // ends, so the replay view appears behind it.
        thumbnailView.animate().alpha(0)
                .setDuration(800)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                svgReplayView.playSVG();
                            }
                        }, 500);
                    }
                });

    }

    // Reads the stored SVG data, unwrapping it according to the item's image type.
    private SvgDocument parseSvg() {
        SvgDocument document = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(PaintFiles.getData1File(itemId));
            // Items whose image type is 1 are read through DecryptingInputStream; all other types
            // go through StreamWrapper.
            stream = itemData.getImageType() == 1 ? new DecryptingInputStream(stream, 4) : new StreamWrapper(stream);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The whole stream is copied into memory first, so SvgDocument.parse reads from a byte
            // array rather than the file.
            while (-1 != (n = stream.read(buffer))) {
                out.write(buffer, 0, n);
            }
            document = SvgDocument.parse(new ByteArrayInputStream(out.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the outer wrapper is expected to close the file stream underneath it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return document;
    }


    /**
     * Used around save and share. Disabling saveAction also blocks back, outside taps and restart
     * through their isEnabled checks; share and restart are dimmed to half alpha, while saveAction
     * only loses its enabled state.
     */
    private void setButtonEnabled(boolean enabled) {
        saveAction.setEnabled(enabled);
        shareAction.setEnabled(enabled);
        restart.setEnabled(enabled);
        shareAction.setAlpha(enabled ? 1f : 0.5f);
        restart.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Does nothing when ads are disabled. Loading shows the overlay, and each failure path hides
     * it and shows a toast.
     */
    private void playRewardAd() {
        if (!AdsManager.isAdsEnabled()) {
            return;
        }
        if (playRewardAdsHelper == null) {
            playRewardAdsHelper = new RewardAdLoader();
        }
        playRewardAdsHelper.request(AdTracker.AdPosition.REWARD_WATERMARK, new RewardAdLoader.RewardAdCallback() {
            @Override
            public void onAdDisplayFailed() {
                hideLoading();
                ToastHelper.showResId(R.string.gvessel_common_toast_rv_load_fail);
            }

            @Override
            public void onAdShown() {
                hideLoading();
            }

            @Override
            public void onAdLoadFailed() {
                hideLoading();
                ToastHelper.showResId(R.string.gvessel_common_toast_rv_load_fail);
            }

            @Override
            public void onAdLoading() {
                showLoading();
            }

            @Override
            public void onAdDisabled() {
                hideLoading();
                ToastHelper.showResId(R.string.gvessel_common_toast_rv_load_fail);
            }

            @Override
            public void onAdClosed(boolean rewardEarned) {
                // Closing the ad without earning the reward keeps the watermark.
                if (!rewardEarned) {
                    return;
                }

                watermarkView.setVisibility(View.INVISIBLE);
                // The flag is saved only once, so later calls to shouldAddWatermark return false
                // for saves and shares of this item.
                if (paintDataEntity != null && !paintDataEntity.isRewarded()) {
                    paintDataEntity.setRewarded(true);
                    previewViewModel.insertOrReplace(paintDataEntity);
                }
            }

            @Override
            public void onNetworkUnavailable() {
                hideLoading();
                ToastHelper.showResId(R.string.gvessel_common_toast_download_fail);
            }
        });
    }


    private void showLoading() {
        flLoadingView.setVisibility(View.VISIBLE);
        loaddingView.setVisibility(View.VISIBLE);
        loaddingView.playAnimation();
    }

    /**
     * The visibility check makes repeated calls, from onPause and several ad callbacks, harmless.
     */
    private void hideLoading() {
        if (flLoadingView.getVisibility() == View.VISIBLE) {
            flLoadingView.setVisibility(View.GONE);
            loaddingView.setVisibility(View.GONE);
            loaddingView.pauseAnimation();
        }
    }


    /**
     * A PaintActivity result of 200 shows the download-failure toast, 400 or 500 closes the
     * preview, and any other code leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_PAINT_ACTIVITY_REQUEST_CODE) {
            if (resultCode == 200) {
                ToastHelper.showResId(R.string.gvessel_common_toast_download_fail);
            } else if (resultCode == 400 || resultCode == 500) {
                finish();
            }
        }
    }

    @Override
    public boolean canShowMigrateProgressFloatV() {
        return false;
    }

    /**
     * Back is ignored while saveAction is disabled, which is before loading finishes and during a
     * save or share.
     */
    @Override
    public void onBackPressed() {
        if (saveAction.isEnabled()) {
            super.onBackPressed();
        }
    }

    /**
     * dialog_layout has a listener that reaches the default branch, so taps inside the dialog do
     * nothing, while taps on root_layout outside it close the preview when it is not busy.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.root_layout:
                if (saveAction.isEnabled()) {
                    finish();
                }
                break;
            case R.id.watermark:
                playRewardAd();
                break;
            case R.id.save_action:
                if (isFinish) {
                    Timber.d("p_art_ source: %s", source);
                    // On Android Q and later the save runs directly. Earlier versions need both
                    // storage permissions; if either is missing, they are requested with code 666
                    // and onRequestPermissionsResult resumes the save.
                    if (UiUtils.isAndroidQOrLater) {
                        saveBitmap();
                    } else {
                        boolean read2Acquired = ContextCompat.checkSelfPermission(OilPreviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        boolean write2Acquired = ContextCompat.checkSelfPermission(OilPreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if (!(read2Acquired && write2Acquired)) {
                            Activity activity = this;
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    666);
                        } else {
                            saveBitmap();
                        }
                    }
                    // The save event is logged on every tap of a finished work, even when the save
                    // waits for a permission prompt.
                    ServerBehaviorLogger.logSave(itemData);
                } else {
                    // An unfinished work goes back to PaintActivity so painting can continue.
                    startPaintActivity(this, itemData);
                }
                break;
            case R.id.share_action:
                saveBitmapForShare();
                ServerBehaviorLogger.logShare(itemData);
                break;
            case R.id.restart:
                // The restart path clears progress and the recommendation, resets the record,
                // increments the finish count and saves it. It then deletes the thumbnail and
                // opens PaintActivity for the item.
                if (!saveAction.isEnabled()) {
                    break;
                }
                Timber.d("p_art_ source: %s", source);
                paintDataEntity.setProgress(0);
                paintDataEntity.setRecommendItemId(null);
                paintDataEntity.reset();
                paintDataEntity.setPaintFinishTimes(paintDataEntity.getPaintFinishTimes() + 1);
                previewViewModel.insertOrReplace(paintDataEntity);
                File file = PaintFiles.getThumbnailFile(itemId);
                if (file.exists()) {
                    file.delete();
                }
                startPaintActivity(this, itemData);
                break;
            default:
                break;
        }
    }


    /**
     * Clears the label and spins saveLoadingView while a worker thread saves the watermarked
     * image, parses the SVG again and exports a video. The export runs only when both the image
     * save and the parse succeed.
     */
    private void saveBitmap() {
        saveAction.setText("");
        setButtonEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.paint_loading);
        animation.setInterpolator(new LinearInterpolator());
        saveLoadingView.startAnimation(animation);
        saveLoadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap mergedBitmap = BitmapUtils.loadBitmapWithWatermark(itemId, shouldAddWatermark());
                boolean saved = BitmapUtils.saveToGallery(itemId, mergedBitmap);
                SvgDocument svgDocument = parseSvg();
                boolean exported = svgDocument != null && saved ? VideoExporter.exportVideo(itemId, svgDocument, paintDataEntity.getPaintData(), shouldAddWatermark()) : false;
                // With the image saved and no SVG, this is true and the success toast shows. With
                // an SVG present but a failed export, it is false and the failure toast shows.
                boolean exportSuccess = svgDocument == null || exported;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveLoadingView.clearAnimation();
                        saveLoadingView.setVisibility(View.GONE);
                        // The label cleared at the start of saveBitmap is restored here, and the
                        // buttons are enabled again.
                        saveAction.setText(isFinish ? R.string.gvessel_yulanye_dialog_save : R.string.gvessel_yulanye_dialog_continue);
                        setButtonEnabled(true);
                        if (saved) {
                            if (exportSuccess) {
                                ToastHelper.showMessage(getString(R.string.gvessel_yulanye_toast_save_success));
                            } else {
                                ToastHelper.showMessage(getString(R.string.gvessel_yulanye_toast_save_fail));
                            }
                        } else {
                            ToastHelper.showMessage(getString(R.string.gvessel_yulanye_toast_save_fail));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A watermark is added unless remove-ads was purchased or the record is rewarded; a null
     * record means the watermark is added.
     */
    private boolean shouldAddWatermark() {
        if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
            return false;
        }

        if (paintDataEntity != null && paintDataEntity.isRewarded()) {
            return false;
        }
        return true;
    }

    /**
     * Renders the watermarked bitmap into the cache on a worker thread, then shares it from the
     * main thread with the buttons disabled in between.
     */
    private void saveBitmapForShare() {
        setButtonEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtils.loadBitmapWithWatermark(itemId, shouldAddWatermark());
                BitmapUtils.saveBitmapToCache(bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setButtonEnabled(true);
                        shareIntent();
                    }
                });
            }
        }).start();
    }

    /**
     * The content URI authority is the package name plus FILE_PROVIDER. Read permission is granted
     * to each activity that resolves the send intent, so whichever target is chosen can open the
     * image.
     */
    private void shareIntent() {
        File file = PaintFiles.getShareImageFile();
        Uri photoURI = FileProvider.getUriForFile(this, AppContext.getContext().getPackageName() + FILE_PROVIDER, file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        safeStartActivity(this, Intent.createChooser(shareIntent, getResources().getString(R.string.gvessel_yulanye_share_title)));
    }

    /**
     * Static entry point that packs the item and source into the extras that onCreate reads.
     */
    public static void startPreviewActivity(Context context, PaintWorkItem itemData, String source) {
        Intent intent = new Intent(context, OilPreviewActivity.class);
        intent.putExtra(INTENT_KEY_DATA_ITEM, itemData);
        intent.putExtra("source", source);
        ActivityUtils.startActivity(context, intent);
    }

    /**
     * Started for a result so onActivityResult can react to the codes PaintActivity returns.
     */
    private void startPaintActivity(Activity activity, PaintWorkItem itemData) {
        Intent intent = new Intent(activity, PaintActivity.class);
        intent.putExtra(INTENT_KEY_DATA_ITEM, itemData);
        intent.putExtra("source", source);
        ActivityUtils.startActivityForResult(activity, intent, START_PAINT_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Saves only for request 666 when the first result, the read permission in the requested
        // order, is granted; a denial leaves the screen unchanged.
        if (requestCode == 666) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveBitmap();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit transition to match the one disabled in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Removes pending callbacks, including the looping 2 second replay restart and delayed
        // first play.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Suffix added to the package name to form the FileProvider authority, which must match a
     * declared provider for getUriForFile to succeed.
     */
    private static final String FILE_PROVIDER = ".fileProvider";
}
