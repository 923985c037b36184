/*
 * Runs the cloud migration flow as one shared instance: it uploads local artworks, downloads cloud
 * artworks, and overwrites local data with the download. Every phase change goes through setState,
 * which publishes it on the "DATABUSKEY_STATE" bus channel. Progress snapshots are stored in
 * progressTasks under two task keys, and the UI reads them with getProgressTask. An upload may
 * start only from IDEL or UPLOAD_ERROR, and a download only from IDEL or DOWNLOAD_ERROR.
 * overwriteLocal acts only after DOWNLOAD_COMPLETED. cancelMigrate records a timestamp so that a
 * sync that is already running skips its upload.
 */
package art.color.planet.paint.cloud.migrate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.bitmap.PaintPreferences;
import art.color.planet.paint.gallery.sync.SyncManager;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.progress.data.ProgressData;
import art.color.planet.paint.progress.data.Tally;
import art.color.planet.paint.module.migrate.v.MigrateFloatView;
import art.color.planet.paint.module.migrate.v.vo.MigrateTaskVo;
import art.color.planet.paint.network.ResourceUploadTask;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.storage.PaintDownloader;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.view.floating.FloatViewManager;
import art.color.planet.paint.utils.LiveDataBus;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.utils.NetworkUtils;
import com.calvara.app.core.AppContext;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import timber.log.Timber;

/**
 * 合并相关入口和操作存放在这类，其他UI相关放在其他地方
 */
public class MigrateManager {
    /**
     * Current phase, read from other threads through getState. It is changed only in setState, so
     * every change is also posted to the bus.
     */
    private volatile SyncStates.EventType state = SyncStates.EventType.IDEL;
    /**
     * Set to a fixed step value by each sync listener callback. computeProgress adds it without
     * scaling.
     */
    float extraProgress = 0.f;
    /**
     * The metadata upload's progress multiplied by that file's share of the total upload size.
     */
    float uploadProgress = 0.f;
    /**
     * The resource zip's upload progress multiplied by that zip's share of the total upload size.
     */
    float localUploadProgress = 0.f;
    /**
     * Download progress on a 0 to 100 scale, kept so a failed download can report how far it got.
     */
    float downloadProgress = 0.f;
    private SyncManager migrateWorker;
    private ResourceUploadTask currentUpload;
    /**
     * The last task given to startUploadTask. It is kept so that a retry with a null task reuses
     * it. cancelMigrate clears it.
     */
    private Tally migrateTask;
    /**
     * Wall-clock milliseconds of the last cancelMigrate call. A sync run compares its own start
     * time with this value.
     */
    private volatile long cancelTime = 0;//取消时间 用于识别是否取消
    /**
     * Holds the latest progress snapshot per task key. postProgress replaces the entry and
     * clearProgressTasks removes both keys.
     */
    private ConcurrentHashMap<String, MigrateTaskVo> progressTasks = new ConcurrentHashMap<>(8);//大小8

    /**
     * The last task given to startDownloadTask, kept so that a retry with a null task reuses it.
     */
    private ProgressData downloadTask;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that construction happen only once.
     */
    private static class SingletonHolder {
        private static MigrateManager instance = new MigrateManager();
    }

    public static MigrateManager getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Reads both repositories from the application object, so the app context must be an
     * OilApplication. Each sync callback overwrites extraProgress instead of adding to it, then
     * posts it under the upload key.
     */
    private MigrateManager() {
        PaintRepository repository = ((OilApplication) AppContext.getContext()).getPaintRepository();
        TopicRepository topicRepository = ((OilApplication) AppContext.getContext()).getTopicRepository();
        migrateWorker = new SyncManager(repository, topicRepository, new SyncManager.SyncListener() {
            @Override
            public void onSelectionsLoaded() {
                extraProgress = 3.f;
                postProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", extraProgress);
            }

            @Override
            public void onPhotosLoaded() {
                extraProgress = 2.f;
                postProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", extraProgress);
            }

            @Override
            public void onFilesMoved() {
                extraProgress = 5;
                postProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", extraProgress);
            }

            @Override
            public void onArtworksLoaded() {
                extraProgress = 1.f;
                postProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", extraProgress);
            }
        });
    }

    /**
     * The two upload shares add up to the overall upload progress, because the size fractions sum
     * to 1. For example, if both uploads report 50 and extraProgress is 3, the result is 50 × 0.95
     * + 3 = 50.5.
     */
    private float computeProgress() {
        return (uploadProgress + localUploadProgress) * 0.95f + extraProgress;
    }

    /**
     * Returns early on an unchanged state so that observers get no duplicate posts. postValue
     * delivers on the main thread, and LiveData keeps only the newest of several quick posts.
     */
    private void setState(@NonNull SyncStates.EventType state) {
        if (state.equals(this.state)) {
            return;
        }
        this.state = state;
        Timber.v("postMigrateProgressState: " + this.state);
        LiveDataBus.get().with("DATABUSKEY_STATE", SyncStates.EventType.class).postValue(this.state);
    }

    /**
     * An empty task starts no upload and returns the state to IDEL.
     */
    private void startUpload(Tally task) {
        if (task.isEmpty()) {
            setState(SyncStates.EventType.IDEL);
            return;
        }
        Timber.w("startUpload threadName=%s", Thread.currentThread().getName());
        // Counts are copied out of the task before the upload task is built.
        int myArtCount = task.myArtCount;
        int myPhotoCount = task.myPhotoCount;
        int selectionCount = task.selectionCount;

        File metaFile = PaintFiles.getLocalMetaFile();
        File resourceFile = PaintFiles.getLocalResourceZip();
        long metaFileSize = metaFile.length();
        long resourceFileSize = resourceFile.length();
        // Each file's share of the upload size. For example, 200 bytes of metadata and 800 bytes
        // of resources give fractions of 0.2 and 0.8.
        long totalSize = metaFileSize + resourceFileSize;
        float metaFraction = metaFileSize * 1.f / totalSize;
        float resourceFraction = resourceFileSize * 1.f / totalSize;

        // Start time in whole seconds, passed to the server logger on success together with the
        // Wi-Fi state captured here.
        int startTime = (int) (System.currentTimeMillis() / 1000);
        Boolean wifiState = NetworkUtils.isWifiConnected(AppContext.getContext());
        currentUpload = new ResourceUploadTask(
                myArtCount,
                myPhotoCount,
                selectionCount,
                totalSize,
                PaintFiles.getLocalMetaFile(),
                PaintFiles.getLocalResourceZip(),
                //上传完成回调
                new ResultCallback<Object>() {
                    @Override
                    public void onResult(boolean isSuccess, boolean isTest, Object extra) {
                        Timber.w("upload finish isSuccess=%s ThreadName=%s", isSuccess, Thread.currentThread().getName());
                        if (isSuccess) {
                            ServerBehaviorLogger.logUploadProgress(startTime, wifiState);
                            setState(SyncStates.EventType.UPLOAD_COMPLETED);
                            postProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", 100);
                            // Returns to IDEL one second later on the main looper. During that
                            // second, observers see UPLOAD_COMPLETED and startUploadTask refuses a
                            // new upload.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setState(SyncStates.EventType.IDEL);
                                }
                            }, 1000);
                        } else {
                            setState(SyncStates.EventType.UPLOAD_ERROR);
                            postProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", computeProgress());
                        }

                        Analytics.logFlurryEventPairs("progress_upload_result", "result", isSuccess ? "success" : "failed");
                        currentUpload = null;//释放upload task的引用
                        // The local files are removed whatever the outcome. A retry goes through
                        // startUploadTask, which runs the sync step again before uploading.
                        OilApplication.getExecutors().diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                PaintFiles.deleteRecursively(PaintFiles.getLocalDir());
                            }
                        });
                    }
                });
        currentUpload.setProgressListener(new ResourceUploadTask.UploadProgressListener() {
            // Called on every meta or resource progress event. Repeated UPLOAD_IN_PROGRESS calls
            // are absorbed by the equality check in setState.
            private void notifyProgress() {
                setState(SyncStates.EventType.UPLOAD_IN_PROGRESS);

                float progress = computeProgress();
                postProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", progress);
            }

            @Override
            public void onResourceProgress(float progress) {
                localUploadProgress = progress * resourceFraction;
                notifyProgress();
            }

            @Override
            public void onMetaProgress(float progress) {
                MigrateManager.this.uploadProgress = progress * metaFraction;
                notifyProgress();
            }
        });
        currentUpload.execute();
    }

    /**
     * Clamps to the range -1 to 100, so 101.3 becomes 100. The snapshot records the state at call
     * time, which is why callers run setState before postProgress.
     */
    private void postProgress(@NonNull String taskKey, float progress) {
        if (progress < -1.f) {
            progress = -1.f;
        } else if (progress > 100.f) {
            progress = 100.f;
        }
        progressTasks.put(taskKey, new MigrateTaskVo(taskKey, progress, state));
    }

    //取消
    public void cancelMigrate() {
        Timber.i("cancelMigrateProgress ThreadName=%s", Thread.currentThread().getName());
        cancelTime = System.currentTimeMillis();
        if (currentUpload != null) {
            currentUpload.cancel();
            currentUpload = null;
        }
        migrateTask = null;
        PaintDownloader.reset();
        setState(SyncStates.EventType.IDEL);

        clearProgressTasks();
    }

    public SyncStates.EventType getState() {
        return state;
    }

    /**
     * When a download finished earlier, restores DOWNLOAD_COMPLETED with progress 100 so that
     * overwriteLocal can proceed. Returns true only if no float view is showing yet. Returns false
     * when there is no finished download.
     */
    public boolean tryDownloadFromCloud() {
        if (PaintPreferences.hasMigratedDownloadFile()) {
            setState(SyncStates.EventType.DOWNLOAD_COMPLETED);
            postProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", 100.f);
            //已经显示了,不用显示
            if (FloatViewManager.getInstance().getFloatView() != null) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns null when no snapshot exists for the key.
     */
    public MigrateTaskVo getProgressTask(@NonNull String taskKey) {
        return progressTasks.get(taskKey);
    }

    public void removeProgressTask(@NonNull String taskKey) {
        progressTasks.remove(taskKey);
    }

    /**
     * Clears the finished-download flag, so tryDownloadFromCloud returns false afterwards, and
     * deletes the cloud directory on the disk executor. The state is left unchanged.
     */
    public void startOverwriteLocal() {
        PaintPreferences.setMigratedDownloadFile(false);
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                PaintFiles.deleteRecursively(PaintFiles.getCloudDir());
            }
        });
    }

    public void clearProgressTasks() {
        removeProgressTask("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY");
        removeProgressTask("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY");
    }

    /**
     * Returns false when another phase is active or when no task is known. Otherwise it resets the
     * upload progress parts and sets UPLOAD_START. It then runs the sync step and the upload on
     * the disk executor. The true result only means the work was scheduled.
     */
    public boolean startUploadTask(Tally task) {
        //也可以从 UPLOAD_ERROR开始
        if (!SyncStates.EventType.IDEL.equals(state)
                && !SyncStates.EventType.UPLOAD_ERROR.equals(state)) {
            return false;
        }

        if (task != null) {
            migrateTask = task;
        }
        if (migrateTask == null) {
            return false;
        }

        extraProgress = 0.f;
        uploadProgress = 0.f;
        localUploadProgress = 0.f;
        setState(SyncStates.EventType.UPLOAD_START);
        long startTime = System.currentTimeMillis();
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                Timber.i("CZU start ThreadName= %s", Thread.currentThread().getName());
                try {
                    migrateWorker.sync();
                    // Skips the upload if cancelMigrate ran after this run began. For example, a
                    // start at 1000 ms and a cancel at 1500 ms stop the run here. With cancelTime
                    // still 0, the upload is never skipped.
                    if (startTime < cancelTime) {
                        Timber.e("CZU has Cancel ThreadName= %s", Thread.currentThread().getName());
                        return;
                    }

                    startUpload(migrateTask);
                } catch (Exception e) {
                    Timber.w("CZU exception end");
                    Timber.e(e, " CZU CatchException ThreadName=%s", Thread.currentThread().getName());
                    setState(SyncStates.EventType.UPLOAD_ERROR);
                    postProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", computeProgress());
                }

                Timber.w("CZU end");
            }
        });
        return true;
    }

    /**
     * Mirrors startUploadTask for downloads: it returns false when busy or when no task is known,
     * and reuses the previous task when given null. The downloader reports fractions, which are
     * scaled to percent, so 0.42 becomes 42.
     */
    public boolean startDownloadTask(ProgressData task) {
        if (!SyncStates.EventType.IDEL.equals(state)
                && !SyncStates.EventType.DOWNLOAD_ERROR.equals(state)) {
            return false;
        }

        if (task != null) {
            downloadTask = task;
        }

        if (downloadTask == null) {
            return false;
        }

        setState(SyncStates.EventType.DOWNLOAD_START);
        downloadProgress = 0.f;
        postProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", downloadProgress);
        PaintDownloader.start(downloadTask, new PaintDownloader.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                downloadProgress = progress * 100;
                setState(SyncStates.EventType.DOWNLOAD_IN_PROGRESS);
                postProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", downloadProgress);
            }

            @Override
            public void onResult(boolean success) {
                if (success) {
                    setState(SyncStates.EventType.DOWNLOAD_COMPLETED);
                    postProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", 100.f);
                    // The persisted flag lets tryDownloadFromCloud restore DOWNLOAD_COMPLETED
                    // later, even after the manager is rebuilt.
                    PaintPreferences.setMigratedDownloadFile(true);
                } else {
                    setState(SyncStates.EventType.DOWNLOAD_ERROR);
                    postProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", downloadProgress);
                }
            }
        });

        return true;
    }


    /**
     * Receives the outcome of overwriteLocal before the app restarts.
     */
    public interface OverwriteCallback {
        void onResult(boolean success);
    }

    /**
     * Does nothing in any state other than DOWNLOAD_COMPLETED, and then the callback is never
     * called. Either outcome reports to the callback, dismisses the float view and restarts the
     * app. On failure, the state first rolls back to DOWNLOAD_COMPLETED and the listener's thread
     * sleeps 1.3 s before the restart.
     */
    public void overwriteLocal(@NonNull OverwriteCallback callback) {
        if (!SyncStates.EventType.DOWNLOAD_COMPLETED.equals(state)) {
            return;
        }
        setState(SyncStates.EventType.OVERWRITE_START);
        PaintDownloader.overwriteAll(new PaintDownloader.OverwriteListener() {
            @Override
            public void onResult(boolean success) {
                callback.onResult(success);
                MigrateFloatView.dismissFloatView();
                if (success) {
                    restartApp();
                } else {
                    //回滚状态到初始状态
                    setState(SyncStates.EventType.DOWNLOAD_COMPLETED);
                    try {
                        Thread.sleep(1300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    restartApp();
                }
            }

            // Clears the finished-download flag and returns to IDEL. It then starts MainActivity
            // with start_source 2 in a new task that clears the existing task stack.
            private void restartApp() {
                PaintPreferences.setMigratedDownloadFile(false);
                setState(SyncStates.EventType.IDEL);
                Context context = AppContext.getContext();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("start_source", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                safedkStartActivity(context, intent);
            }

            // Logs the call, then starts the activity. A null intent is ignored.
            public void safedkStartActivity(Context context, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                context.startActivity(intent);
            }
        });
    }
}
