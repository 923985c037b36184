/*
 * Downloads a saved cloud snapshot of coloring progress, then replaces the local painting, photo
 * and topic tables with it. The download runs as a chain of asynchronous steps: startDownload,
 * downloadMetaData, parseMetaData, downloadResource, unzipResource, preloadThumb over each
 * thumbnail, downloadTopicDetail over each selection, and finally onFinished. Shared static fields
 * carry the parsed metadata, the phase shares of the progress bar and the listener between steps,
 * so only one download can run at a time. Each step records its own start time and ignores its
 * callback if cancelDownloadAndParseData ran later. startOverwrite then reads the downloaded
 * metadata, backs up local thumbnails, rewrites the database, and either deletes the backups or
 * restores them; startRollback restores them on request.
 */
package art.color.planet.paint.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.actionlog.ServerBehaviorHelper;
import art.color.planet.paint.app.GlideApp;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.converter.DateConverter;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.module.migrate.m.bean.GetProgressData;
import art.color.planet.paint.paint.utils.BitmapUtils;
import art.color.planet.paint.repository.TopicDataRepository;
import art.color.planet.paint.request.ProgressDownloader;
import art.color.planet.paint.request.TopicDetailDownloader;
import art.color.planet.paint.request.bean.TopicListData;
import art.color.planet.paint.utils.FileUtils;
import art.color.planet.paint.utils.Utils;
import art.color.planet.paint.utils.ZipUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvara.app.analytics.GVAnalytics;
import com.calvara.app.base.utils.GVPreferenceHelper;
import com.calvara.app.base.utils.NetUtils;
import com.calvara.app.framework.GVApplication;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ProgressOverwriteHelper {

    /**
     * The metadata download fills the first 5% of the reported progress; the other 95% is split
     * among the resource, thumbnail and topic phases in parseMetaData.
     */
    private static final float downloadMetaDataPercent = 0.05f;
    /**
     * Computed in parseMetaData in proportion to item counts. Example: 10 resource items, 5
     * thumbnails and 5 selections give a total of 20, so resource = 10/20*0.95 = 0.475, thumb =
     * 0.2375 and topic = 0.2375, which together with 0.05 reach 1.
     */
    private static float downloadResourcePercent, downloadThumbPercent, downloadTopicPercent;
    /**
     * Items whose effective progress is at least 1; their thumbnails are fetched one by one by
     * preloadThumb instead of coming from the resource zip.
     */
    private static List<ProgressMetaData.ProgressItem> watingDownloadItems;

    /**
     * The "data" section of the parsed metadata, assigned on the main thread once parsing is done
     * and read by downloadTopicDetail.
     */
    private static ProgressMetaData.MetaDataContent progressMetaData;
    private static OverwriteListener overwriteListener;
    private static ProgressDownloader progressDownloader;

    /**
     * Time of the last cancel. Async callbacks compare it with the time their step started and
     * return early when it is later, so work from a cancelled run stops. It is volatile because it
     * is read on disk I/O threads.
     */
    private static volatile double cancelTime;
    /**
     * Set by startDownload and cleared in onFinished right after onComplete, so later onFinished
     * calls in the same run don't reach the caller again.
     */
    private static volatile ProgressListener progressListener;
    /**
     * Non-null while a download is in progress; startDownload refuses a second start until
     * onFinished or a cancel clears it.
     */
    private static GetProgressData getProgressData;
    /**
     * Number of items whose data must come from the resource zip: art and selection items below
     * progress 1, and photo items above 0. When it is 0, the zip download is skipped.
     */
    private static int inResourceItemCount;

    /**
     * Preference key for the overwrite flag. The flag is kept through the preference helper rather
     * than in a field, and is read back by isOverwriting and startOverwrite.
     */
    private static final String PROGRESS_IS_OVERWRITING = "progress_is_overwriting";

    /**
     * Start time in whole seconds, passed to the server behavior log when a download succeeds.
     */
    private static int start;
    /**
     * Wi-Fi state captured when the download starts, logged with the start time on success.
     */
    private static Boolean isWifi;

    /**
     * Receives the download progress as a fraction from 0 to 1, built from the phase shares above,
     * and the final result through onComplete.
     */
    public interface ProgressListener {
        void onProgress(float progress);

        void onComplete(boolean success);
    }

    public interface OverwriteListener {
        void onComplete(boolean success);
    }

    /**
     * Called on the main thread once startRollback has restored the backups and cleared the
     * overwrite flag.
     */
    public interface OverwriteRollbackListener {
        void onFinish();
    }


    /**
     * The timestamp makes every pending callback with an earlier start time return without acting.
     * Only the file downloader is stopped directly; topic detail and Glide requests still run, but
     * their results are ignored. Clearing getProgressData lets startDownload accept a new run
     * right away.
     */
    public static void cancelDownloadAndParseData() {
        cancelTime = System.currentTimeMillis();
        if (progressDownloader != null) {
            progressDownloader.cancel();
            progressDownloader = null;
        }
        progressListener = null;
        getProgressData = null;
    }

    /**
     * Deletes the local thumbnail written by copyFromResourceDir. Used on overwrite failure and by
     * startRollback; an empty id is ignored.
     */
    private static void clearCopyedFromResourceDir(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        File thumbnailFile = FileHelper.getThumbnailFile(itemId);
        FileHelper.deleteFile(thumbnailFile);
    }

    /**
     * For progress above 0, replaces the local thumbnail with the cloud one; for progress strictly
     * between 0 and 1, also loads the saved paint data into the entity. Example: progress 0 copies
     * nothing, 1 copies only the thumbnail, and 0.4 copies both. A missing paint data file throws,
     * which sends startOverwrite to its failure path.
     */
    private static void copyFromResourceDir(PaintDataEntity paintDataEntity) throws Exception {
        String itemId = paintDataEntity.getItemId();
        float progress = paintDataEntity.getProgress();
        if (progress > 0) {
            File thumbnailFile = FileHelper.getThumbnailFile(itemId);
            FileHelper.deleteFile(thumbnailFile);
            FileUtils.copyFile(FileHelper.getProgressCloudResourceThumbFile(itemId), thumbnailFile);
            if (progress < 1) {
                String paintData = FileUtils.readStringFromFile(FileHelper.getProgressCloudResourcePaintDataFile(itemId));
                if (paintData == null) {
                    throw new Exception();
                }
                paintDataEntity.setPaintData(DateConverter.toList(paintData));
            }
        }
    }

    /**
     * If the metadata file is already on disk it is parsed directly; otherwise it is downloaded
     * and parsed only on success.
     */
    private static void downloadMetaData() {
        File metaDataFile = FileHelper.getProgressCloudMetaDataFile();
        if (metaDataFile.exists()) {
            parseMetaData(metaDataFile);
            return;
        }
        long startTime = System.currentTimeMillis();
        progressDownloader = new ProgressDownloader(getProgressData.resource.metaDataUrl, metaDataFile, new ProgressDownloader.ProgressListener() {
            @Override
            public void update(long read, long count, boolean done) {
                // Maps the bytes read onto the first 5%; half of the file read reports 0.025.
                onUpdateProgress(read * downloadMetaDataPercent / count);
            }
        }, new ProgressDownloader.DownloadFinishListener() {
            @Override
            public void onDownloadFinish(boolean success) {
                // Cleared first so a later cancel does not act on a downloader that has already
                // finished.
                progressDownloader = null;
                Timber.d("ProgressDownload load meta data " + success);
                if (cancelTime > startTime) {
                    return;
                }
                if (success) {
                    parseMetaData(metaDataFile);
                } else {
                    onFinished(false);
                }
            }
        });
        progressDownloader.start();
    }

    /**
     * Fetches the zip holding data for the in-resource items, then unzips it. With no such items
     * it goes straight to the thumbnails. An empty URL fails the whole run.
     */
    private static void downloadResource() {
        if (inResourceItemCount == 0) {
            downloadThumbs();
            return;
        }
        String resourceUrl = getProgressData.resource.resourceUrl;
        if (TextUtils.isEmpty(resourceUrl)) {
            onFinished(false);
            return;
        }
        File resourceFile = FileHelper.getProgressCloudResourceFile();
        long startTime = System.currentTimeMillis();
        progressDownloader = new ProgressDownloader(resourceUrl, resourceFile, new ProgressDownloader.ProgressListener() {
            @Override
            public void update(long read, long count, boolean done) {
                // Progress runs from 0.05 up to 0.05 plus the resource share as the zip downloads.
                onUpdateProgress(downloadMetaDataPercent + read * downloadResourcePercent / count);
            }
        }, new ProgressDownloader.DownloadFinishListener() {
            @Override
            public void onDownloadFinish(boolean success) {
                progressDownloader = null;
                Timber.d("ProgressDownload load resource " + success);
                if (cancelTime > startTime) {
                    return;
                }
                if (success) {
                    unzipResource(resourceFile);
                } else {
                    onFinished(false);
                }
            }
        });
        progressDownloader.start();
    }

    private static void downloadThumbs() {
        preloadThumb(0);
    }

    /**
     * Handles selection i, then continues with i + 1 from inside the write callback, so details
     * are fetched strictly one after another. Past the last index, or with no selection list, the
     * download finishes successfully. A selection without id or imgs URL fails the whole run.
     */
    private static void downloadTopicDetail(int i) {
        if (progressMetaData.selectionList == null || i >= progressMetaData.selectionList.size()) {
            onFinished(true);
            return;
        }
        // Example: with the first three phases at 0.05, 0.475 and 0.2375 and four selections, the
        // topic share 0.2375 gives 0.7625 + i * 0.059375 before step i.
        onUpdateProgress(downloadMetaDataPercent + downloadResourcePercent + downloadThumbPercent + i * downloadTopicPercent / progressMetaData.selectionList.size());
        ProgressMetaData.Selection selection = progressMetaData.selectionList.get(i);
        String topicId = selection.id;
        if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(selection.imgs)) {
            onFinished(false);
            return;
        }
        long startTime = System.currentTimeMillis();
        TopicDetailDownloader topicDetailDownloader = new TopicDetailDownloader(selection.imgs, new TopicDetailDownloader.OnTopicDetailDownloadFinishListener() {
            @Override
            public void onDownloadFinish(boolean isSuccess, byte[] data) {
                if (cancelTime > startTime) {
                    return;
                }
                // Empty data counts as a failure, just like a failed request.
                if (isSuccess && data.length > 0) {
                    OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            FileOutputStream fileOutputStream = null;
                            File progressCloudResourceTopicDetailFile = FileHelper.getProgressCloudResourceTopicDetailFile(topicId);
                            try {
                                fileOutputStream = new FileOutputStream(progressCloudResourceTopicDetailFile);
                                fileOutputStream.write(data);
                                // The next step starts from the disk I/O thread; onFinished and
                                // onUpdateProgress are written to cope with being called off the
                                // main thread.
                                downloadTopicDetail(i + 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                                onFinished(false);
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
                    });
                } else {
                    onFinished(false);
                }
            }
        });
        topicDetailDownloader.start();
    }

    /**
     * True from startOverwrite until onOverwriteFinish or startRollback clears it.
     */
    public static boolean isOverwriting() {
        return GVPreferenceHelper.getDefault().getBoolean(PROGRESS_IS_OVERWRITING, false);
    }

    /**
     * Hands the result to the listener on the main thread, posting there when called from another
     * thread. It then clears the listener and getProgressData so a new download can start. The
     * analytics events are sent right away on the calling thread; server logging happens only on
     * success.
     */
    private static void onFinished(final Boolean isSuccess) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (progressListener != null) {
                progressListener.onComplete(isSuccess);
                progressListener = null;
            }
            getProgressData = null;
        } else {
            OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onComplete(isSuccess);
                        progressListener = null;
                    }
                    getProgressData = null;
                }
            });
        }
        if (isSuccess) {
            ServerBehaviorHelper.logProgressDownload(start, isWifi);
        }
        GVAnalytics.logEventToFlurry("progress_download_result", "result", isSuccess ? "success" : "failed");
    }

    /**
     * Clears the overwrite flag and notifies the listener on the main thread. After that, for
     * success and failure alike, it deletes the cloud download directory on a disk thread, so a
     * later overwrite needs a fresh download.
     */
    private static void onOverwriteFinish(final Boolean isSuccess) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            setIsOverwriting(false);
            if (overwriteListener != null) {
                // The field is cleared before the call, so a listener that starts another
                // overwrite from inside onComplete does not have its new listener wiped
                // afterwards.
                OverwriteListener listener = overwriteListener;
                overwriteListener = null;
                listener.onComplete(isSuccess);
            }
        } else {
            OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    setIsOverwriting(false);
                    if (overwriteListener != null) {
                        OverwriteListener listener = overwriteListener;
                        overwriteListener = null;
                        listener.onComplete(isSuccess);
                    }
                }
            });
        }
        GVAnalytics.logEventToFlurry("progress_overwrite_result", "result", isSuccess ? "success" : "failed");
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteFile(FileHelper.getProgressCloudDir());
            }
        });
    }

    /**
     * May run on any thread the downloaders call back on; after a cancel the listener is null and
     * updates are dropped.
     */
    private static void onUpdateProgress(float progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    /**
     * Reads and parses on a disk thread, sorts the items into thumbnail downloads and resource
     * items, then moves to the main thread. There it publishes the shared fields, computes the
     * phase shares and starts downloadResource.
     */
    private static void parseMetaData(File metaDataFile) {
        long startTime = System.currentTimeMillis();
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = FileUtils.readStringFromFile(metaDataFile);
                } catch (Exception e) {
                }

                // A file that cannot be read ends the run as a failure.
                if (json == null) {
                    onFinished(false);
                    return;
                }
                Gson gson = new Gson();
                final ProgressMetaData progressMetaData = gson.fromJson(json, ProgressMetaData.class);
                if (progressMetaData == null) {
                    onFinished(false);
                    return;
                }
                final List<ProgressMetaData.ProgressItem> waitingItems = new ArrayList<>();
                int tempInResourceItemCount = 0;

                List<ProgressMetaData.ProgressItem> myArtItems = progressMetaData.data.myArtItems;
                // Finished art items go to the thumbnail list. The rest, including those at 0 or
                // with status "ready", are counted as resource items.
                for (ProgressMetaData.ProgressItem progressItem : myArtItems) {
                    final float effectiveProgress = progressItem.getEffectiveProgress();
                    if (effectiveProgress >= 1) {
                        waitingItems.add(progressItem);
                    } else {
                        tempInResourceItemCount++;
                    }
                }

                // Photo items never go to the thumbnail list; only those with some progress are
                // counted as resource items.
                for (ProgressMetaData.ProgressItem progressItem : progressMetaData.data.myPhotoItems) {
                    if (progressItem.getEffectiveProgress() > 0f) {
                        tempInResourceItemCount++;
                    }
                }

                // A missing selection list is treated as empty here.
                List<ProgressMetaData.Selection> selections = progressMetaData.data.selectionList != null ? progressMetaData.data.selectionList : new ArrayList<>();
                for (ProgressMetaData.Selection selection : selections) {
                    if (selection.imgProgress != null) {
                        for (ProgressMetaData.ProgressItem progressItem : selection.imgProgress) {
                            final float effectiveProgress = progressItem.getEffectiveProgress();
                            if (effectiveProgress >= 1) {
                                waitingItems.add(progressItem);
                            } else {
                                tempInResourceItemCount++;
                            }
                        }
                    }
                }
                int finalInResourceItemCount = tempInResourceItemCount;
                OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, so a cancel made while parsing leaves
                        // the shared fields untouched.
                        if (cancelTime > startTime) {
                            return;
                        }
                        ProgressOverwriteHelper.progressMetaData = progressMetaData.data;
                        watingDownloadItems = waitingItems;
                        ProgressOverwriteHelper.inResourceItemCount = finalInResourceItemCount;
                        final int selectionCount = ProgressOverwriteHelper.progressMetaData.selectionList == null ? 0 : ProgressOverwriteHelper.progressMetaData.selectionList.size();
                        // Example: 3 resource items, 2 thumbnails and 1 selection give 6, so the
                        // shares are 3/6*0.95 = 0.475, 2/6*0.95 ≈ 0.317 and 1/6*0.95 ≈ 0.158.
                        final int allItemCount = inResourceItemCount + watingDownloadItems.size() + selectionCount;
                        downloadResourcePercent = 1.f * inResourceItemCount / allItemCount * (1 - downloadMetaDataPercent);
                        downloadThumbPercent = 1.f * watingDownloadItems.size() / allItemCount * (1 - downloadMetaDataPercent);
                        downloadTopicPercent = 1.f * selectionCount / allItemCount * (1 - downloadMetaDataPercent);
                        downloadResource();
                    }
                });

            }
        });
    }

    /**
     * Fetches thumbnail i, saves it to the cloud thumbnail file, then calls itself with i + 1 from
     * the Glide callback. After the last item it moves on to the topic details.
     */
    private static void preloadThumb(int i) {

        if (watingDownloadItems == null || i >= watingDownloadItems.size()) {
            startDownloadTopicDetail();
            return;
        }

        onUpdateProgress(downloadMetaDataPercent + downloadResourcePercent + i * downloadThumbPercent / watingDownloadItems.size());

        ProgressMetaData.ProgressItem progressItem = watingDownloadItems.get(i);
        final File thumbnailCloudFile = FileHelper.getProgressCloudResourceThumbFile(progressItem.itemId);
        // A thumbnail already present, for example one taken from the unzipped resource, is not
        // fetched again.
        if (thumbnailCloudFile.exists()) {
            preloadThumb(i + 1);
            return;
        }
        // Prefers the colored thumbnail URL and falls back to the plain one; with neither, the run
        // fails.
        String imgUrl = null;
        if (progressItem.thumbColoredUrl != null) {
            imgUrl = progressItem.thumbColoredUrl;
        } else if (progressItem.thumbUrl != null) {
            imgUrl = progressItem.thumbUrl;
        }
        if (imgUrl == null) {
            onFinished(false);
            return;
        }
        long startTime = System.currentTimeMillis();
        // Loads with the application context, so the request is not tied to an activity's
        // lifecycle.
        GlideApp.with(GVApplication.getContext())
                .asBitmap()
                .load(Utils.getThumbnailUrl(imgUrl))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (cancelTime > startTime) {
                            return;
                        }
                        // A failed save ends the run, just as a failed load does.
                        boolean success = BitmapUtils.saveBitmap(thumbnailCloudFile, resource);
                        if (success) {
                            preloadThumb(i + 1);
                        } else {
                            onFinished(false);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (cancelTime > startTime) {
                            return;
                        }
                        onFinished(false);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Runs after a successful overwrite to delete the ".backup" copies made at its start.
     */
    private static void removeBackupFiles(List<String> startedPaintList) {
        for (String itemId : startedPaintList) {
            final File paintDataFile = FileHelper.getThumbnailFile(itemId);
            final File paintDataFileBackup = new File(paintDataFile.getPath() + ".backup");
            FileHelper.deleteFile(paintDataFileBackup);
        }
    }

    /**
     * For each id with a ".backup" copy, deletes the current thumbnail and renames the backup
     * back. Ids without a backup are left as they are; that is why the failure path in
     * startOverwrite first calls clearCopyedFromResourceDir.
     */
    private static void rollback(List<String> startedPaintList) {
        for (String itemId : startedPaintList) {
            final File paintDataFile = FileHelper.getThumbnailFile(itemId);
            final File paintDataFileBackup = new File(paintDataFile.getPath() + ".backup");
            if (paintDataFileBackup.exists()) {
                FileHelper.deleteFile(paintDataFile);
                paintDataFileBackup.renameTo(paintDataFile);
            }
        }
    }

    private static void setIsOverwriting(boolean state) {
        GVPreferenceHelper.getDefault().putBoolean(PROGRESS_IS_OVERWRITING, state);
    }

    /**
     * Rejects a null request or a second start while one is running, reporting failure at once if
     * a listener was given. Otherwise it records the run state and starts with the metadata.
     */
    public static void startDownload(GetProgressData data, ProgressListener progressListener) {
        if (getProgressData != null || data == null) {
            if (progressListener != null) {
                progressListener.onComplete(false);
            }
        } else {
            getProgressData = data;
            ProgressOverwriteHelper.progressListener = progressListener;

            start = (int) (System.currentTimeMillis() / 1000);
            isWifi = NetUtils.isWifiConnected(GVApplication.getContext());

            // Removes files left from an earlier run before downloading again.
            FileHelper.deleteFile(FileHelper.getProgressCloudDir());
            downloadMetaData();
        }
    }

    private static void startDownloadTopicDetail() {
        downloadTopicDetail(0);
    }

    /**
     * Refuses while the overwrite flag is set. Otherwise it sets the flag, then on a disk thread
     * does these steps in order: back up thumbnails, parse the metadata, build entities and copy
     * cloud thumbnails, replace the three tables, reset the topic repository, notify, and delete
     * the backups. Any failure restores the backups.
     */
    public static void startOverwrite(final OverwriteListener overwriteListener) {
        if (isOverwriting()) {
            if (overwriteListener != null) {
                overwriteListener.onComplete(false);
            }
            return;
        }

        GVAnalytics.logEventToFlurry("progress_download_overwrite");

        setIsOverwriting(true);

        ProgressOverwriteHelper.overwriteListener = overwriteListener;

        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                final Context context = GVApplication.getContext();
                final AppDatabase database = AppDatabase.getInstance(context);

                List<String> startedPaintList = database.paintDataDao().queryStartedPaintIds();
                // Renaming moves the thumbnail aside, so the copy from the cloud can take its
                // path; rollback renames it back.
                for (String itemId : startedPaintList) {
                    final File paintDataFile = FileHelper.getThumbnailFile(itemId);
                    final File paintDataFileBackup = new File(paintDataFile.getPath() + ".backup");
                    if (paintDataFile.exists()) {
                        paintDataFile.renameTo(paintDataFileBackup);
                    }
                }

                final File progressCloudMetaDataFile = FileHelper.getProgressCloudMetaDataFile();
                ProgressMetaData progressMetaData = null;

                try {
                    String json = FileUtils.readStringFromFile(progressCloudMetaDataFile);
                    Gson gson = new Gson();
                    progressMetaData = gson.fromJson(json, ProgressMetaData.class);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // Unreadable metadata fails before any entity is built, so only the backups need
                // restoring.
                if (progressMetaData == null) {
                    rollback(startedPaintList);
                    onOverwriteFinish(false);
                    return;
                }

                final List<PaintDataEntity> paintDataEntityList = new ArrayList<>();
                try {
                    for (ProgressMetaData.ProgressItem progressItem : progressMetaData.data.myArtItems) {
                        // Art items are stored with image type 0, photos with 1 and selection
                        // images with 2.
                        final PaintDataEntity paintDataEntity = new PaintDataEntity(progressItem.itemId, progressItem.algoVersion, progressItem.thumbUrl, progressItem.sourceUrl, null);
                        paintDataEntity.setProgress(progressItem.getEffectiveProgress());
                        paintDataEntity.setImageType(0);
                        paintDataEntityList.add(paintDataEntity);
                        copyFromResourceDir(paintDataEntity);
                    }

                    long updateTime = System.currentTimeMillis();
                    final List<PhotoDataEntity> photoDataEntityList = new ArrayList<>();

                    for (ProgressMetaData.ProgressItem progressItem : progressMetaData.data.myPhotoItems) {
                        // Photo entries are created with the fixed algo version "u0" instead of
                        // one from the metadata.
                        final PaintDataEntity paintDataEntity = new PaintDataEntity(progressItem.itemId, "u0", progressItem.thumbUrl, progressItem.sourceUrl, null);
                        paintDataEntity.setProgress(progressItem.getEffectiveProgress());
                        paintDataEntity.setImageType(1);
                        paintDataEntityList.add(paintDataEntity);
                        copyFromResourceDir(paintDataEntity);

                        PhotoDataEntity photoDataEntity = new PhotoDataEntity(paintDataEntity.getItemId());
                        photoDataEntity.setItemId(paintDataEntity.getItemId());
                        photoDataEntity.setCreateTime(updateTime);
                        photoDataEntity.setUpdateTime(updateTime);
                        photoDataEntity.setState(9);
                        photoDataEntityList.add(photoDataEntity);

                        // Each entity gets a distinct timestamp one millisecond below the previous
                        // one, in list order. Example: photos at T, T-1 and T-2, then topics
                        // continue from T-3 and paintings after them.
                        updateTime--;
                    }

                    List<TopicDataEntity> currentTopicDataEntities = database.topicDataDao().queryTopicDataEntityList();

                    final Map<String, TopicDataEntity> topicDataMap = new LinkedHashMap<>();

                    // Existing topics are kept but locked again. Because LinkedHashMap keeps a
                    // key's first position on put, a downloaded selection with the same id
                    // replaces the entry in place, and new selections are appended after the
                    // existing ones.
                    for (TopicDataEntity topicDataEntity : currentTopicDataEntities) {
                        topicDataEntity.setUnlocked(false);
                        topicDataEntity.setUnlockedTime(0);
                        topicDataMap.put(topicDataEntity.getId(), topicDataEntity);
                    }

                    for (ProgressMetaData.Selection selection : progressMetaData.data.selectionList) {
                        if (selection.imgProgress != null) {
                            for (ProgressMetaData.ProgressItem progressItem : selection.imgProgress) {
                                PaintDataEntity paintDataEntity = new PaintDataEntity(progressItem.itemId, progressItem.algoVersion, progressItem.thumbUrl, progressItem.sourceUrl, null);
                                paintDataEntity.setProgress(progressItem.getEffectiveProgress());
                                paintDataEntity.setImageType(2);
                                paintDataEntityList.add(paintDataEntity);
                                copyFromResourceDir(paintDataEntity);
                            }
                        }
                        TopicDataEntity topicDataEntity = new TopicDataEntity(selection);
                        topicDataEntity.setCreateTime(updateTime);
                        topicDataEntity.setUpdateTime(updateTime);
                        topicDataEntity.setUnlockedTime(updateTime);
                        updateTime--;

                        // The topic detail file is optional; without it the topic is stored
                        // without image data.
                        final File imgsDataFile = FileHelper.getProgressCloudResourceTopicDetailFile(selection.id);
                        if (imgsDataFile.exists()) {
                            topicDataEntity.setImgsData(FileUtils.readDataFromFile(imgsDataFile));
                        }
                        topicDataMap.put(topicDataEntity.getId(), topicDataEntity);
                    }

                    // Order ids follow the map order from 0 upward: existing topics first, then
                    // new selections.
                    int orderId = 0;
                    for (TopicDataEntity topicDataEntity : topicDataMap.values()) {
                        topicDataEntity.setOrderId(orderId);
                        orderId++;
                    }

                    // Every restored painting is unlocked and is marked finished when its progress
                    // is at least 1.
                    for (PaintDataEntity paintDataEntity : paintDataEntityList) {
                        paintDataEntity.setUnlocked(true);
                        if (paintDataEntity.getProgress() >= 1) {
                            paintDataEntity.setFinished(true);
                        }
                        paintDataEntity.setCreateTime(updateTime);
                        paintDataEntity.setUpdateTime(updateTime);
                        updateTime--;
                    }

                    // Done in one runInTransaction call, so each table is cleared and refilled
                    // together with the other two.
                    database.runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            database.paintDataDao().deleteAll();
                            database.paintDataDao().insertPaintDataEntity(paintDataEntityList.toArray(new PaintDataEntity[0]));
                            database.photoDataDao().deleteAll();
                            database.photoDataDao().insertPhotoPaintDataEntity(photoDataEntityList.toArray(new PhotoDataEntity[0]));
                            database.topicDataDao().deleteAll();
                            database.topicDataDao().insertTopicDataEntity(topicDataMap.values().toArray(new TopicDataEntity[0]));
                        }
                    });

                    TopicDataRepository.getInstance(database).reset();

                    // The listener is notified before the backups are deleted, which happens
                    // afterwards on this disk thread.
                    onOverwriteFinish(true);

                    removeBackupFiles(startedPaintList);

                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e(e);
                    // Copied thumbnails are deleted before the backups are restored, because both
                    // use the same path; the reverse order would delete the restored files.
                    for (PaintDataEntity paintDataEntity : paintDataEntityList) {
                        clearCopyedFromResourceDir(paintDataEntity.getItemId());
                    }
                    rollback(startedPaintList);
                    onOverwriteFinish(false);
                }
            }
        });
    }

    /**
     * Deletes the thumbnail of every item in the downloaded metadata, then restores the ".backup"
     * files of the started paintings now in the database. Finally it clears the flag and calls the
     * listener on the main thread. The database tables are not changed here.
     */
    public static void startRollback(final OverwriteRollbackListener listener) {
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = FileUtils.readStringFromFile(FileHelper.getProgressCloudMetaDataFile());
                    Gson gson = new Gson();
                    ProgressMetaData progressMetaData = gson.fromJson(json, ProgressMetaData.class);

                    for (ProgressMetaData.ProgressItem progressItem : progressMetaData.data.myArtItems) {
                        clearCopyedFromResourceDir(progressItem.itemId);
                    }

                    for (ProgressMetaData.ProgressItem progressItem : progressMetaData.data.myPhotoItems) {
                        clearCopyedFromResourceDir(progressItem.itemId);
                    }

                    for (ProgressMetaData.Selection selection : progressMetaData.data.selectionList) {
                        if (selection.imgProgress != null) {
                            for (ProgressMetaData.ProgressItem progressItem : selection.imgProgress) {
                                clearCopyedFromResourceDir(progressItem.itemId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e(e);
                } finally {
                    final Context context = GVApplication.getContext();
                    final AppDatabase database = AppDatabase.getInstance(context);

                    List<String> startedPaintList = database.paintDataDao().queryStartedPaintIds();
                    rollback(startedPaintList);
                }
                OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        setIsOverwriting(false);
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }
        });
    }


    /**
     * Extracts the zip into the cloud directory on a disk thread, then continues with the
     * thumbnails on the main thread. A cancel is checked after extraction and again before the
     * thumbnails start. The zip is deleted in every case.
     */
    private static void unzipResource(File resource) {
        long startTime = System.currentTimeMillis();
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtils.UnZipFolder(resource.getPath(), FileHelper.getProgressCloudDir().getPath());
                    if (cancelTime > startTime) {
                        return;
                    }
                    OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelTime > startTime) {
                                return;
                            }
                            downloadThumbs();
                        }
                    });
                } catch (Exception e) {
                    // An extraction error ends the run as a failure; the finally block still
                    // deletes the zip.
                    onFinished(false);
                } finally {
                    resource.delete();
                }
            }
        });
    }


    /**
     * Gson model of the metadata JSON; the SerializedName values give the JSON keys.
     */
    public static class ProgressMetaData {

        @SerializedName(value = "data")
        MetaDataContent data;

        static class MetaDataContent {
            @SerializedName(value = "my_art")
            List<ProgressMetaData.ProgressItem> myArtItems;
            @SerializedName(value = "my_photo")
            List<ProgressMetaData.ProgressItem> myPhotoItems;
            @SerializedName(value = "selection")
            List<ProgressMetaData.Selection> selectionList;
        }

        /**
         * One topic, with the progress of its images and the URL its detail data is downloaded
         * from.
         */
        public static class Selection {
            @SerializedName("id")
            public String id;
            @SerializedName("lang_pack")
            public TopicListData.Topic.LanguagePack languagePack;
            @SerializedName("hot")
            public int hot;
            @SerializedName("img_count")
            public int imageCount;
            @SerializedName("thumb_urls")
            public List<String> thumbUrlList;
            @SerializedName("close_time")
            public String closeTime;
            @SerializedName("price")
            public int price;
            @SerializedName("img_progress")
            public List<ProgressItem> imgProgress;
            @SerializedName("imgs")
            public String imgs;
        }

        static class ProgressItem {
            @SerializedName(value = "item_id")
            public String itemId;
            @SerializedName(value = "algo_version")
            public String algoVersion;
            @SerializedName(value = "thumb_url")
            public String thumbUrl;
            @SerializedName(value = "thumb_colored_url")
            public String thumbColoredUrl;
            @SerializedName(value = "source_url")
            public String sourceUrl;

            @SerializedName(value = "progress")
            private float progress;
            @SerializedName(value = "status")
            public String status;

            /**
             * The status overrides the stored number: "finished" gives 1 and "ready" gives 0; any
             * other status uses progress. Example: status "finished" with progress 0.4 returns 1,
             * so the item goes to the thumbnail download list.
             */
            public float getEffectiveProgress() {
                if (TextUtils.equals(status, "finished")) {
                    return 1f;
                } else if (TextUtils.equals(status, "ready")) {
                    return 0;
                }
                return progress;
            }
        }
    }


}
