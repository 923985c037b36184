/*
 * Downloads a user's cloud-saved painting progress into a local cloud area, then can overwrite the
 * local database and thumbnail files with it. start begins a chain of asynchronous steps that pass
 * control along in order: the metadata file (downloaded, or reused if present), manifest parsing
 * on the disk executor, a resource zip that is fetched and unzipped only when partly painted items
 * exist, a colored image for each finished item through Glide, and then the image bytes for each
 * selection category, ending in notifyResult. All run state lives in static fields, and a non-null
 * request allows only one run at a time. Every step records its own start time and quietly stops
 * if reset stamped a later cancelTime. overwriteAll later reads the same manifest and files, backs
 * up current thumbnails, replaces the paint, photo and topic tables in one transaction and
 * restores the backups on failure, while cleanUp discards the cloud copies and restores backups.
 */
package art.color.planet.paint.storage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.progress.data.ProgressData;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.converter.Converters;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.network.FileDownloader;
import art.color.planet.paint.network.ImageDownloader;
import art.color.planet.paint.remote.model.TopicList;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.utils.DataRequest;
import art.color.planet.paint.utils.FileUtils;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.base.utils.NetworkUtils;
import com.calvara.app.core.AppContext;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import timber.log.Timber;

public class PaintDownloader {

    /**
     * Set by start and read by publishProgress from download callbacks; reset and notifyResult
     * null it, so a listener gets at most one result.
     */
    private static volatile ProgressListener callback;

    /**
     * The flag is kept in KeyValueStore rather than a field, so it survives the process;
     * overwriteAll sets it, and notifyOverwriteResult and cleanUp clear it on the main thread.
     */
    public static boolean isOverwriting() {
        return KeyValueStore.getInstance().getBoolean("progress_is_overwriting", false);
    }

    public interface OverwriteListener {
        void onResult(boolean result);
    }

    public interface FinishListener {
        void onFinish();
    }

    /**
     * Share of the 0.95 progress range given to the resource zip, item and category stages;
     * parseManifest computes them from the manifest counts.
     */
    private static float resourceWeight;
    private static float itemWeight;
    private static float categoryWeight;
    /**
     * Holds whether Wi-Fi was connected when start ran; it is only passed to the server logger
     * after a successful run.
     */
    private static Boolean allowMobileData;
    /**
     * Seconds since the epoch at start, used only for the success log.
     */
    private static int startTime;
    /**
     * The FileDownloader currently running, if any; reset cancels it, and each download callback
     * clears it when it finishes.
     */
    private static FileDownloader downloader;
    /**
     * Published on the main thread by parseManifest and read by downloadCategoryImage for the
     * selection list.
     */
    private static Manifest.ManifestData manifest;
    /**
     * Assets with progress of at least 1, which need a colored image from downloadItem.
     */
    private static List<Manifest.Asset> pendingItems;
    /**
     * Count of partly painted items (and of photos with any progress); when it is zero the
     * resource zip is skipped.
     */
    private static int pendingCount;

    /**
     * Each async step captures a requestTime when it is created; its callback returns without
     * reporting if cancelTime is later, so after reset older callbacks stop the chain silently.
     */
    private static volatile double cancelTime;
    /**
     * Non-null while a download runs; start refuses a new run until notifyResult or reset clears
     * it.
     */
    private static ProgressData request;
    private static OverwriteListener overwriteListener;

    public interface ProgressListener {
        void onProgress(float progress);

        void onResult(boolean result);
    }

    /**
     * Fails at once when a run is active or input is null. The cloud directory is cleared before
     * downloadMeta, since later steps skip any target file that already exists.
     */
    public static void start(ProgressData input, ProgressListener listener) {
        if (request != null || input == null) {
            if (listener != null) listener.onResult(false);
            return;
        }
        request = input;
        callback = listener;
        startTime = (int) (System.currentTimeMillis() / 1000);
        allowMobileData = NetworkUtils.isWifiConnected(AppContext.getContext());
        PaintFiles.deleteRecursively(PaintFiles.getCloudDir());
        downloadMeta();
    }

    /**
     * Stamping cancelTime makes every callback created before now return early; only the
     * FileDownloader is actively cancelled, and Glide or ImageDownloader loads still finish but
     * are ignored. No result is sent, and request is cleared so start can run again.
     */
    public static void reset() {
        cancelTime = System.currentTimeMillis();
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
        callback = null;
        request = null;
    }

    private static void setOverwriting(boolean overwriting) {
        KeyValueStore.getInstance().putBoolean("progress_is_overwriting", overwriting);
    }

    /**
     * Refuses while an overwrite is flagged. All work runs on the disk executor; every path ends
     * in notifyOverwriteResult, which clears the flag and deletes the cloud directory.
     */
    public static void overwriteAll(OverwriteListener listener) {
        if (isOverwriting()) {
            if (listener != null) listener.onResult(false);
            return;
        }
        Analytics.logFlurryEvent("progress_download_overwrite");
        setOverwriting(true);
        overwriteListener = listener;
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase db = AppDatabase.getInstance(AppContext.getContext());
                List<String> fileNames = db.paintDataDao().getInProgressIds();
                // keep the local files as backups until the overwrite succeeds
                for (String fileName : fileNames) {
                    // The same thumbnail path plus ".backup" is what restoreFiles and
                    // removeBackups look for later.
                    File file = PaintFiles.getThumbnailFile(fileName);
                    if (file.exists()) {
                        file.renameTo(new File(file.getPath() + ".backup"));
                    }
                }
                // The manifest is the one left by an earlier start; if it is missing or
                // unreadable, the backups go back in place and failure is reported.
                File metaFile = PaintFiles.getCloudMetaFile();
                Manifest manifest = null;
                try {
                    String json = FileUtils.readText(metaFile);
                    manifest = new Gson().fromJson(json, Manifest.class);
                } catch (Exception e) {
                    Timber.e(e);
                }
                if (manifest == null) {
                    restoreFiles(fileNames);
                    notifyOverwriteResult(false);
                    return;
                }
                List<PaintDataEntity> paintEntities = new ArrayList<>();
                List<PhotoDataEntity> photoEntities = new ArrayList<>();
                try {
                    // Each entity is added to the list before prepareItemFile runs, so if that
                    // throws, the catch block also deletes that item's partly written file.
                    for (Manifest.Asset asset : manifest.data.myArt) {
                        PaintDataEntity paintEntity = new PaintDataEntity(asset.itemId, asset.algoVersion, asset.thumbUrl, asset.sourceUrl, null);
                        paintEntity.setProgress(asset.getProgress());
                        paintEntity.setImageType(0);
                        paintEntities.add(paintEntity);
                        prepareItemFile(paintEntity);
                    }
                    // currentTime drops by one for every photo, topic and item, giving each a
                    // distinct timestamp, with earlier manifest entries newest; e.g. the first
                    // photo gets T, the second T-1, and the topics and items carry on from there.
                    long currentTime = System.currentTimeMillis();
                    for (Manifest.Asset asset : manifest.data.myPhoto) {
                        // Photos are stored with algo version "u0" and image type 1, and each also
                        // gets a PhotoDataEntity under the same id.
                        PaintDataEntity paintEntity = new PaintDataEntity(asset.itemId, "u0", asset.thumbUrl, asset.sourceUrl, null);
                        paintEntity.setProgress(asset.getProgress());
                        paintEntity.setImageType(1);
                        paintEntities.add(paintEntity);
                        prepareItemFile(paintEntity);

                        PhotoDataEntity photoEntity = new PhotoDataEntity(paintEntity.getItemId());
                        photoEntity.setItemId(paintEntity.getItemId());
                        photoEntity.setCreateTime(currentTime);
                        photoEntity.setUpdateTime(currentTime);
                        photoEntity.setState(9);
                        photoEntities.add(photoEntity);
                        currentTime--;
                    }
                    // Local topics are kept but relocked. In the LinkedHashMap, a category whose
                    // id is already present replaces that topic but keeps its position, while new
                    // categories are appended.
                    List<TopicDataEntity> localTopics = db.topicDataDao().getAll();
                    LinkedHashMap<String, TopicDataEntity> topicMap = new LinkedHashMap<>();
                    for (TopicDataEntity localTopic : localTopics) {
                        localTopic.setUnlocked(false);
                        localTopic.setUnlockedTime(0L);
                        topicMap.put(localTopic.getTopicId(), localTopic);
                    }
                    for (Manifest.Category category : manifest.data.selection) {
                        if (category.imgProgress != null) {
                            for (Manifest.Asset asset : category.imgProgress) {
                                PaintDataEntity paintEntity = new PaintDataEntity(asset.itemId, asset.algoVersion, asset.thumbUrl, asset.sourceUrl, null);
                                paintEntity.setProgress(asset.getProgress());
                                paintEntity.setImageType(2);
                                paintEntities.add(paintEntity);
                                prepareItemFile(paintEntity);
                            }
                        }
                        // Each category becomes a topic unlocked at currentTime, carrying the
                        // bytes downloadCategoryImage saved for it if that file exists.
                        TopicDataEntity topic = new TopicDataEntity(category);
                        topic.setCreateTime(currentTime);
                        topic.setUpdateTime(currentTime);
                        topic.setUnlockedTime(currentTime);
                        currentTime--;
                        File cloudTopicFile = PaintFiles.getCloudTopicZip(category.id);
                        if (cloudTopicFile.exists()) {
                            byte[] data = FileUtils.readBytes(cloudTopicFile);
                            topic.setImgsData(data);
                        }
                        topicMap.put(topic.getTopicId(), topic);
                    }
                    // orderId follows map order: local topics in the order the DAO returned them,
                    // then categories not already present.
                    int order = 0;
                    for (TopicDataEntity topic : topicMap.values()) {
                        topic.setOrderId(order++);
                    }
                    // Every restored item is unlocked, and progress of at least 1 also marks it
                    // finished.
                    for (PaintDataEntity item : paintEntities) {
                        item.setUnlocked(true);
                        if (item.getProgress() >= 1) {
                            item.setFinished(true);
                        }
                        item.setCreateTime(currentTime);
                        item.setUpdateTime(currentTime);
                        currentTime--;
                    }
                    // One transaction replaces the three tables together, so a failed insert rolls
                    // back the deletes and the catch block restores the files.
                    db.runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            db.paintDataDao().deleteAll();
                            db.paintDataDao().insert(paintEntities.toArray(new PaintDataEntity[0]));
                            db.photoDataDao().deleteAll();
                            db.photoDataDao().insert(photoEntities.toArray(new PhotoDataEntity[0]));
                            db.topicDataDao().clearAll();
                            db.topicDataDao().insert(topicMap.values().toArray(new TopicDataEntity[0]));
                        }
                    });
                    // Backups are removed only after the repository reload and the success report,
                    // so a failure before that point can still restore them.
                    TopicRepository.getInstance(db).reload();
                    notifyOverwriteResult(true);
                    removeBackups(fileNames);
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e(e);
                    // Thumbnails written from the cloud for the collected entities are deleted
                    // first, so restoreFiles can rename the backups into empty places.
                    for (PaintDataEntity item : paintEntities) {
                        deleteItemFile(item.getItemId());
                    }
                    restoreFiles(fileNames);
                    notifyOverwriteResult(false);
                }
            }
        });
    }

    private static void removeBackups(List<String> fileNames) {
        for (String fileName : fileNames) {
            File file = PaintFiles.getThumbnailFile(fileName);
            File backup = new File(file.getPath() + ".backup");
            PaintFiles.deleteRecursively(backup);
        }
    }

    /**
     * Only names with a backup are touched: the current file, possibly a copied cloud image, is
     * deleted and the backup renamed over it.
     */
    private static void restoreFiles(List<String> fileNames) {
        for (String fileName : fileNames) {
            File file = PaintFiles.getThumbnailFile(fileName);
            File backup = new File(file.getPath() + ".backup");
            if (backup.exists()) {
                PaintFiles.deleteRecursively(file);
                backup.renameTo(file);
            }
        }
    }

    /**
     * Progress 0 leaves the files alone. Above 0, the thumbnail is replaced by a copy of the cloud
     * image; below 1, the id map JSON is also read into the paint data, and missing text throws so
     * the whole overwrite fails. E.g. 0.4 means copy plus map, 1 means copy only.
     */
    private static void prepareItemFile(PaintDataEntity paintEntity) throws Exception {
        String itemId = paintEntity.getItemId();
        float progress = paintEntity.getProgress();
        if (progress > 0) {
            File thumbnailFile = PaintFiles.getThumbnailFile(itemId);
            PaintFiles.deleteRecursively(thumbnailFile);
            File cloudDrawingFile = PaintFiles.getCloudImageFile(itemId);
            File canvasFile = thumbnailFile;
            FileUtils.copyFile(cloudDrawingFile, canvasFile);
            if (progress < 1) {
                File mapIdFile = PaintFiles.getCloudIdMapFile(itemId);
                String mapIdJson = FileUtils.readText(mapIdFile);
                if (mapIdJson == null) throw new Exception();
                paintEntity.setPaintData(Converters.stringToList(mapIdJson));
            }
        }
    }

    /**
     * Deletes the thumbnails of every item named in the cached manifest, then restores backups for
     * the in-progress ids in the database. The finally block restores even if the manifest cannot
     * be read, and the exception is caught, so the flag is always cleared and the listener called
     * on the main thread.
     */
    public static void cleanUp(FinishListener listener) {
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File metaFile = PaintFiles.getCloudMetaFile();
                    String json = FileUtils.readText(metaFile);
                    Manifest manifest = new Gson().fromJson(json, Manifest.class);
                    for (Manifest.Asset asset : manifest.data.myArt) {
                        deleteItemFile(asset.itemId);
                    }
                    for (Manifest.Asset asset : manifest.data.myPhoto) {
                        deleteItemFile(asset.itemId);
                    }
                    for (Manifest.Category category : manifest.data.selection) {
                        if (category.imgProgress != null) {
                            for (Manifest.Asset asset : category.imgProgress) {
                                deleteItemFile(asset.itemId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e(e);
                } finally {
                    AppDatabase db = AppDatabase.getInstance(AppContext.getContext());
                    List<String> fileNames = db.paintDataDao().getInProgressIds();
                    restoreFiles(fileNames);
                }
                OilApplication.getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        setOverwriting(false);
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Empty ids are skipped so no bare thumbnail path is deleted.
     */
    private static void deleteItemFile(String itemId) {
        if (TextUtils.isEmpty(itemId)) return;
        File file = PaintFiles.getThumbnailFile(itemId);
        PaintFiles.deleteRecursively(file);
    }

    /**
     * An existing meta file is parsed without a network request. The download covers the first 5%
     * of progress, e.g. half the bytes gives 0.5 * 0.05 = 0.025.
     */
    private static void downloadMeta() {
        File metaFile = PaintFiles.getCloudMetaFile();
        if (metaFile.exists()) {
            parseManifest(metaFile);
            return;
        }
        long requestTime = System.currentTimeMillis();
        downloader = new FileDownloader(request.resource.metaDataUrl, metaFile, new FileDownloader.DownloadProgressListener() {
            @Override
            public void onProgress(long byteSoFar, long totalBytes, boolean done) {
                float progress = byteSoFar * 0.05f / totalBytes;
                publishProgress(progress);
            }
        }, new FileDownloader.DownloadCallback() {
            @Override
            public void onResult(boolean success) {
                // The field is cleared before the cancel check, so reset never cancels a
                // downloader that has already finished.
                downloader = null;
                Timber.d("ProgressDownload load meta data " + success);
                if (cancelTime > requestTime) return;
                if (success) {
                    parseManifest(metaFile);
                } else {
                    notifyResult(false);
                }
            }
        });
        downloader.start();
    }

    /**
     * With no partly painted items the zip is not needed and the item stage starts directly; when
     * it is needed, an empty URL fails the run. Progress moves from 0.05 to 0.05 + resourceWeight.
     */
    private static void downloadResources() {
        if (pendingCount == 0) {
            startItemDownload();
            return;
        }
        String resourceUrl = request.resource.resourceUrl;
        if (TextUtils.isEmpty(resourceUrl)) {
            notifyResult(false);
            return;
        }
        File resourceZip = PaintFiles.getCloudResourceZip();
        long requestTime = System.currentTimeMillis();
        downloader = new FileDownloader(resourceUrl, resourceZip, new FileDownloader.DownloadProgressListener() {
            @Override
            public void onProgress(long byteSoFar, long totalBytes, boolean done) {
                float progress = 0.05f + resourceWeight * byteSoFar / totalBytes;
                publishProgress(progress);
            }
        }, new FileDownloader.DownloadCallback() {
            @Override
            public void onResult(boolean success) {
                downloader = null;
                Timber.d("ProgressDownload load resource " + success);
                if (cancelTime > requestTime) return;
                if (success) {
                    unzipResources(resourceZip);
                } else {
                    notifyResult(false);
                }
            }
        });
        downloader.start();
    }

    private static void publishProgress(float progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    private static void startItemDownload() {
        downloadItem(0);
    }

    /**
     * Walks pendingItems by index, each success moving to the next, and starts the category stage
     * past the end. Progress is reported before each item, e.g. resourceWeight 0.19, itemWeight
     * 0.285, 3 items, index 1 gives 0.05 + 0.19 + 0.095 = 0.335.
     */
    private static void downloadItem(int index) {
        if (pendingItems == null || index >= pendingItems.size()) {
            startCategoryDownload();
            return;
        }
        float progress = 0.05f + resourceWeight + itemWeight * index / pendingItems.size();
        publishProgress(progress);
        Manifest.Asset asset = pendingItems.get(index);
        final File outputFile = PaintFiles.getCloudImageFile(asset.itemId);
        // An image already on disk is skipped without a load, moving straight to the next index.
        if (outputFile.exists()) {
            downloadItem(index + 1);
            return;
        }
        // The colored thumbnail is preferred and the plain one used as a fallback; an asset with
        // neither fails the whole run.
        String imageUrl = null;
        if (asset.thumbColoredUrl != null) {
            imageUrl = asset.thumbColoredUrl;
        } else if (asset.thumbUrl != null) {
            imageUrl = asset.thumbUrl;
        }
        if (imageUrl == null) {
            notifyResult(false);
            return;
        }
        long requestTime = System.currentTimeMillis();
        GlideHelper.withCustomContext(AppContext.getContext())
                .asBitmap()
                .load(UiUtils.appendImageWidth(imageUrl))
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        if (cancelTime > requestTime) return;
                        // The next item starts only after the JPEG is written; a failed save ends
                        // the run with false.
                        if (BitmapUtils.saveJpegToFile(outputFile, resource)) {
                            downloadItem(index + 1);
                        } else {
                            notifyResult(false);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (cancelTime > requestTime) return;
                        notifyResult(false);
                    }
                });
    }

    private static void downloadCategoryImage(int index) {
        // Past the last category the whole download reports success. A category without an id or
        // image URL fails the run.
        if (manifest.selection == null || index >= manifest.selection.size()) {
            notifyResult(true);
            return;
        }
        float progress = 0.05f + resourceWeight + itemWeight + categoryWeight * index / manifest.selection.size();
        publishProgress(progress);
        Manifest.Category category = manifest.selection.get(index);
        final String categoryId = category.id;
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(category.imgs)) {
            notifyResult(false);
            return;
        }
        long requestTime = System.currentTimeMillis();
        new ImageDownloader(category.imgs, new ImageDownloader.ImageCallback() {
            @Override
            public void onResult(boolean success, byte[] data) {
                if (cancelTime > requestTime) return;
                // Empty data counts as failure. The bytes are written on the disk executor, and
                // the next category is requested from there before the stream is closed.
                if (success && data.length > 0) {
                    OilApplication.getExecutors().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            File file = PaintFiles.getCloudTopicZip(categoryId);
                            FileOutputStream stream = null;
                            try {
                                stream = new FileOutputStream(file);
                                stream.write(data);
                                downloadCategoryImage(index + 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                                notifyResult(false);
                            } finally {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    notifyResult(false);
                }
            }
        }).load();
    }

    private static void startCategoryDownload() {
        downloadCategoryImage(0);
    }

    /**
     * The listener is called and cleared, and request reset, on the main thread, posting there
     * when called from another thread. The analytics below run at once on the calling thread, and
     * the server log is only sent on success.
     */
    private static void notifyResult(final Boolean result) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (callback != null) {
                callback.onResult(result);
                callback = null;
            }
            request = null;
        } else {
            OilApplication.getExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(result);
                        callback = null;
                    }
                    request = null;
                }
            });
        }
        if (result) {
            ServerBehaviorLogger.logDownloadProgress(startTime, allowMobileData);
        }
        Analytics.logFlurryEventPairs("progress_download_result", "result", result ? "success" : "failed");
    }

    /**
     * Clears the flag and calls the listener on the main thread; the listener is kept. The cloud
     * directory is then deleted on the disk executor whatever the result, so a later overwrite or
     * cleanUp finds no cached manifest.
     */
    private static void notifyOverwriteResult(final Boolean result) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            setOverwriting(false);
            if (overwriteListener != null) {
                overwriteListener.onResult(result);
            }
        } else {
            OilApplication.getExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    setOverwriting(false);
                    if (overwriteListener != null) {
                        overwriteListener.onResult(result);
                    }
                }
            });
        }
        Analytics.logFlurryEventPairs("progress_overwrite_result", "result", result ? "success" : "failed");
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                PaintFiles.deleteRecursively(PaintFiles.getCloudDir());
            }
        });
    }

    /**
     * The zip is deleted in the finally block whether the unzip succeeded, failed or was
     * cancelled; extracted files stay in the cloud directory for later steps.
     */
    private static void unzipResources(File zipFile) {
        long requestTime = System.currentTimeMillis();
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DataRequest.unzip(zipFile.getPath(), PaintFiles.getCloudDir().getPath());
                    if (cancelTime > requestTime) return;
                    startItemDownload();
                } catch (Exception e) {
                    if (cancelTime > requestTime) return;
                    notifyResult(false);
                } finally {
                    zipFile.delete();
                }
            }
        });
    }

    /**
     * Reading and sorting run on the disk executor, and the results reach the static fields on the
     * main thread, so the resource stage always starts from the main thread and a cancel made
     * before that point discards them.
     */
    private static void parseManifest(File metaFile) {
        final long requestTime =  System.currentTimeMillis();
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = FileUtils.readText(metaFile);
                } catch (Exception e) {
                }
                if (json == null) {
                    if (cancelTime > requestTime) return;
                    notifyResult(false);
                    return;
                }
                final Manifest manifestData = new Gson().fromJson(json, Manifest.class);
                if (manifestData == null) {
                    if (cancelTime > requestTime) return;
                    notifyResult(false);
                    return;
                }
                final List<Manifest.Asset> cloudPendingItems = new ArrayList<>();
                int cloudPendingCount = 0;
                // Finished my_art assets need a colored image; every other one is counted as a
                // resource item.
                for (Manifest.Asset asset : manifestData.data.myArt) {
                    if (asset.getProgress() >= 1) {
                        cloudPendingItems.add(asset);
                    } else {
                        cloudPendingCount++;
                    }
                }
                // Photos never join pendingItems; only those with progress above 0 add to the
                // resource count.
                for (Manifest.Asset asset : manifestData.data.myPhoto) {
                    if (asset.getProgress() > 0) {
                        cloudPendingCount++;
                    }
                }
                for (Manifest.Category category : manifestData.data.selection != null ? manifestData.data.selection : new ArrayList<Manifest.Category>()) {
                    if (category.imgProgress == null) {
                        continue;
                    }
                    for (Manifest.Asset asset : category.imgProgress) {
                        if (asset.getProgress() >= 1) {
                            cloudPendingItems.add(asset);
                        } else {
                            cloudPendingCount++;
                        }
                    }
                }
                final int finalCloudPendingCount = cloudPendingCount;
                OilApplication.getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelTime > requestTime) return;
                        manifest = manifestData.data;
                        pendingItems = cloudPendingItems;
                        pendingCount = finalCloudPendingCount;

                        // the first 5% is the metadata, the rest is shared by the three download stages
                        int selectionCount = manifest.selection == null ? 0 : manifest.selection.size();
                        int weightCount = pendingCount + pendingItems.size() + selectionCount;
                        // E.g. 2 partial items, 3 finished and 5 categories give weightCount 10,
                        // so the weights are 0.19, 0.285 and 0.475, which add up to 0.95.
                        resourceWeight = pendingCount * 1f / weightCount * 0.95f;
                        itemWeight = pendingItems.size() * 1f / weightCount * 0.95f;
                        categoryWeight = selectionCount * 1f / weightCount * 0.95f;
                        startResourceFlow();
                    }
                });
            }
        });
    }

    /**
     * Package-level entry into the resource stage, called once the weights are set.
     */
    static void startResourceFlow() {
        downloadResources();
    }

    /**
     * Gson model of the meta JSON; each field is bound to its JSON key through SerializedName.
     */
    public static class Manifest {
        @SerializedName(value = "data")
        ManifestData data;

        static class ManifestData {
            @SerializedName(value = "my_art")
            List<Asset> myArt;
            @SerializedName(value = "my_photo")
            List<Asset> myPhoto;
            @SerializedName(value = "selection")
            List<Category> selection;
        }

        static class Asset {
            @SerializedName(value = "item_id")
            public String itemId;
            @SerializedName(value = "algo_version")
            public String algoVersion;
            @SerializedName(value = "source_url")
            public String sourceUrl;
            @SerializedName(value = "thumb_url")
            public String thumbUrl;
            @SerializedName(value = "thumb_colored_url")
            public String thumbColoredUrl;
            @SerializedName(value = "progress")
            private float progress;
            @SerializedName(value = "status")
            public String status;

            /**
             * Status wins over the raw number: "finished" gives 1 and "ready" gives 0, so an asset
             * with status "finished" and progress 0.3 counts as 1; any other status returns the
             * raw progress.
             */
            public float getProgress() {
                if (TextUtils.equals(status, "finished")) {
                    return 1;
                }
                if (TextUtils.equals(status, "ready")) {
                    return 0;
                }
                return progress;
            }
        }

        /**
         * Passed whole to the TopicDataEntity constructor; imgs is the URL that
         * downloadCategoryImage loads, and imgProgress lists assets that are handled like my_art.
         */
        public static class Category {
            @SerializedName(value = "id")
            public String id;
            @SerializedName(value = "lang_pack")
            public TopicList.Topic.LanguagePack langPack;
            @SerializedName(value = "imgs")
            public String imgs;
            @SerializedName(value = "img_count")
            public int imgCount;
            @SerializedName(value = "img_progress")
            public List<Asset> imgProgress;
            @SerializedName(value = "price")
            public int price;
            @SerializedName(value = "hot")
            public int hot;
            @SerializedName(value = "close_time")
            public String closeTime;
            @SerializedName(value = "thumb_urls")
            public List<String> thumbUrls;
        }
    }
}
