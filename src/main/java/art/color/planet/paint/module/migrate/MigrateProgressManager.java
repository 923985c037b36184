/*
 * Drives the migration of painting progress between the device and the cloud as one state machine
 * held by a process-wide singleton. An upload copies and zips local data on a disk thread, then
 * posts the meta and resource files through PostProgressConnection. A download hands
 * GetProgressData to ProgressOverwriteHelper, and an overwrite may follow only once the download
 * has completed; the overwrite ends with a restart into MainActivity. Each state change is
 * published on the LiveDataBus channel "DATABUSKEY_STATE", and per-task progress snapshots are
 * kept in a concurrent map that callers read by task key.
 */
package art.color.planet.paint.module.migrate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import art.color.planet.paint.actionlog.ServerBehaviorHelper;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.helper.FileHelper;
import art.color.planet.paint.helper.ProgressOverwriteHelper;
import art.color.planet.paint.module.migrate.m.CopyAndZipLocalDataHelper;
import art.color.planet.paint.module.migrate.m.MigrateConfig;
import art.color.planet.paint.module.migrate.m.bean.CalcuPaintDataBean;
import art.color.planet.paint.module.migrate.m.bean.GetProgressData;
import art.color.planet.paint.module.migrate.v.MigrateProgressFloatingView;
import art.color.planet.paint.module.migrate.v.vo.RefreshFloatViewVo;
import art.color.planet.paint.paint.utils.SPUtils;
import art.color.planet.paint.repository.DataRepository;
import art.color.planet.paint.repository.TopicDataRepository;
import art.color.planet.paint.request.PostProgressConnection;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.view.floatingview.FloatingViewUtil;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.LiveDataBus;

import com.calvara.app.analytics.GVAnalytics;
import com.calvara.app.base.utils.NetUtils;
import com.calvara.app.framework.GVApplication;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class MigrateProgressManager {

    /**
     * Passed to startOverwrite and called with the overwrite result before the floating view is
     * removed and the app restarts.
     */
    public interface OverWriteCallback {
        void whenOverWriteFinish(boolean isSuccess);
    }

    /**
     * The instance is created when getInstance first touches this holder, which also runs the
     * private constructor.
     */
    private static class InstanceHolder {
        private static MigrateProgressManager instance = new MigrateProgressManager();
    }

    public static MigrateProgressManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Read from worker and main threads, so it is volatile; only postMigrateProgressState assigns
     * it.
     */
    private volatile MigrateConfig.State curState = MigrateConfig.State.IDEL;
    float zipProgress = 0; //0~5
    /**
     * Holds the meta transfer progress already multiplied by the meta file's share of the total
     * upload size.
     */
    float metaProgress = 0;
    float resourceProgress = 0;
    /**
     * The download listener's fraction times 100, kept so a failed download can report where it
     * stopped.
     */
    float downloadProgress = 0;
    /**
     * Time of the last cancel; an upload run that started earlier sees its start time below this
     * and stops before posting.
     */
    private volatile long cancelTime = 0;

    /**
     * Latest snapshot per task key, replaced on every write; upload, download and UI threads all
     * reach it.
     */
    private ConcurrentHashMap<String, RefreshFloatViewVo> progressData = new ConcurrentHashMap<>(8);

    private CopyAndZipLocalDataHelper copyAndZipLocalDataHelper;


    /**
     * Set only while an upload request runs, so that cancel can abort it.
     */
    private PostProgressConnection connection;
    /**
     * Last requested payloads, kept so a retry from an error state can pass null and reuse them.
     */
    private GetProgressData theProgressData;
    private CalcuPaintDataBean uploadToCloudData;

    /**
     * Zip steps fill 0 to 5 and the transfer fills the rest at 0.95. Example: after zipping (5),
     * with meta at 100 on a 0.25 share (25) and resource at 50 on a 0.75 share (37.5), the value
     * is 5 + 62.5 * 0.95 = 64.375.
     */
    private float calculateUploadProgressValue() {
        return zipProgress + (metaProgress + resourceProgress) * 0.95f;
    }


    /**
     * Repeated states are dropped, so observers see each change once; postValue lets this run from
     * any thread.
     */
    private void postMigrateProgressState(@NonNull MigrateConfig.State newState) {
        if (newState.equals(this.curState)) return;
        this.curState = newState;
        Timber.v("postMigrateProgressState: " + this.curState);
        LiveDataBus.getInstance().getChannel("DATABUSKEY_STATE", MigrateConfig.State.class).postValue(this.curState);
    }

    /**
     * 刷新当前进度
     *
     * @param taskKey  上传或下载 任务Key
     * @param progress 进度 -1~100
     */
    private void writeProgress(@NonNull String taskKey, float progress) {
        // Clamps to -1..100 and stores curState with the value, so callers post the new state
        // first to have it recorded in the snapshot.
        if (progress < -1f) {
            progress = -1f;
        } else if (progress > 100f) {
            progress = 100f;
        }
        RefreshFloatViewVo vo = new RefreshFloatViewVo(taskKey, progress, curState);
        progressData.put(taskKey, vo);
    }

    /**
     * Stamps cancelTime first so an upload still zipping stops before posting, then aborts the
     * live request and any download, returns to IDEL and drops both progress entries. The
     * connection is read into a local so that a concurrent clear cannot null it between the check
     * and the cancel.
     */
    public void cancelMigrateProgress(){
        Timber.i("cancelMigrateProgress ThreadName=%s", Thread.currentThread().getName());
        //取消执行中的网络请求
        cancelTime = System.currentTimeMillis();
        PostProgressConnection connection = this.connection;
        if (connection != null) {
            connection.cancel();
            this.connection = null;
        }
        // With the payload cleared, a later start with a null argument refuses instead of
        // resuming.
        this.uploadToCloudData = null;
        ProgressOverwriteHelper.cancelDownloadAndParseData();
        postMigrateProgressState(MigrateConfig.State.IDEL);

        removeProgressTaskKey();
    }

    /**
     * 检查清单是否有下载好的数据
     *
     * @return true 有 false 没有
     */
    public boolean handleProgressDownloadData() {
        // The flag persists across restarts, so a finished download is restored as
        // DOWNLOAD_COMPLETED at 100. True is returned only when no floating view is showing.
        if (SPUtils.isMigrateProgressHasDownloadFile()) {
            postMigrateProgressState(MigrateConfig.State.DOWNLOAD_COMPLETED);
            writeProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", 100);
            //悬浮窗未显示
            if (FloatingViewUtil.get().getView() == null) {
                return true;
            }
        }
        return false;
    }

    public MigrateConfig.State getCurState() {
        return curState;
    }

    /**
     * 根据taskkey 读进度
     */
    public RefreshFloatViewVo readProgress(@NonNull String taskKey) {
        // Returns null for a key that was never written or has been removed.
        return progressData.get(taskKey);
    }

    /**
     * 清除已下载下来的进度数据文件
     */
    public void removeProgressFileData() {
        // The flag is cleared at once, while the directory is deleted later on the disk thread.
        SPUtils.setMigrateProgressHasDownloadFile(false);
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                //先清除本地旧的文件
                FileHelper.deleteFile(FileHelper.getProgressCloudDir());
            }
        });
    }

    /**
     * 移除进度悬浮窗taskkey
     */
    public void removeProgressTaskKey() {
        removeProgerss("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY");
        removeProgerss("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY");
    }

    /**
     * 移除进度
     */
    public void removeProgerss(@NonNull String taskKey) {
        progressData.remove(taskKey);
    }

    /**
     * 启动上传本地项目数据
     *
     * @return true if 已触发;
     */
    public boolean startCZULocalData(CalcuPaintDataBean calcuPaintDataBean) {

        // Starts only from IDEL or UPLOAD_ERROR. A null argument keeps the earlier payload so that
        // a failed upload can be retried, and with no payload at all nothing starts.
        if ((MigrateConfig.State.IDEL.equals(curState) || MigrateConfig.State.UPLOAD_ERROR.equals(curState))) {
            if (calcuPaintDataBean != null) {
                this.uploadToCloudData = calcuPaintDataBean;
            }
        } else {
            //是否正在上传和流程执行中
            return false;
        }

        if (this.uploadToCloudData == null) {
            return false;
        }

        // Resets the weighted parts so the combined value starts at 0 for this run.
        zipProgress = 0;
        metaProgress = 0;
        resourceProgress = 0;
        postMigrateProgressState(MigrateConfig.State.UPLOAD_START);
        // Start time of this run, compared with cancelTime once zipping ends.
        long b = System.currentTimeMillis();
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                Timber.i("CZU start ThreadName= %s", Thread.currentThread().getName());
                try {
                    // Blocks this disk thread while copying and zipping; the helper's callbacks
                    // raise zipProgress to 5.
                    copyAndZipLocalDataHelper.copyAndZipLocalData();

                    // If a cancel was issued after this run began, the state cancel set is left as
                    // it is and the upload is skipped.
                    if (b < cancelTime) {
                        Timber.e("CZU has Cancel ThreadName= %s", Thread.currentThread().getName());
                        return;
                    }

                    startUpload(uploadToCloudData);
                } catch (Exception e) {
                    Timber.w("CZU exception end");
                    Timber.e(e, " CZU CatchException ThreadName=%s", Thread.currentThread().getName());
                    postMigrateProgressState(MigrateConfig.State.UPLOAD_ERROR);
                    writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", calculateUploadProgressValue());
                }
                Timber.w("CZU end");
            }
        });
        return true;
    }


    /**
     * An empty payload fails at once. Otherwise the two file sizes set how much each transfer
     * callback counts: a 100-byte meta file and a 300-byte resource file give shares of 0.25 and
     * 0.75.
     */
    private void startUpload(CalcuPaintDataBean calcuPaintDataBean) {
        if (calcuPaintDataBean.isEmpty()) {
            postMigrateProgressState(MigrateConfig.State.UPLOAD_ERROR);
            writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", calculateUploadProgressValue());
            return;
        }
        Timber.w("startUpload threadName=%s", Thread.currentThread().getName());
        int myArtCount = calcuPaintDataBean.myArtCount;
        int myPhotoCount = calcuPaintDataBean.myPhotoCount;
        int collectionCount = calcuPaintDataBean.selectionCount;
        File file = FileHelper.getProgressLocalMetaDataFile();
        final long metaDataFileSize = file.length();
        final long resourceDataFileSize = FileHelper.getProgressLocalResourceFile().length();
        final long resourceAllFileSize = metaDataFileSize + resourceDataFileSize;
        final float resourceProgressPercent = resourceDataFileSize * 1.0f / resourceAllFileSize;
        final float metaMmapPercent = metaDataFileSize * 1.0f / resourceAllFileSize;
        // Time and network type are taken at start, so the success log describes when and how the
        // upload began.
        int time = (int) (System.currentTimeMillis() / 1000);
        Boolean isWifi = NetUtils.isWifiConnected(GVApplication.getContext());
        connection = new PostProgressConnection(myArtCount, myPhotoCount, collectionCount,
                resourceAllFileSize,
                FileHelper.getProgressLocalMetaDataFile(),
                FileHelper.getProgressLocalResourceFile(),
                new FetchCallback<Object>() {
                    @Override
                    public void finish(boolean isSuccess, boolean noNetWork, Object response) {
                        Timber.w("upload finish isSuccess=%s ThreadName=%s", isSuccess, Thread.currentThread().getName());
                        // On success a 100 snapshot is written and, one second later on the main
                        // thread, the state returns to IDEL so another upload may start. On
                        // failure UPLOAD_ERROR keeps the weighted value.
                        if (isSuccess) {
                            ServerBehaviorHelper.logProgressUpload(time, isWifi);
                            postMigrateProgressState(MigrateConfig.State.UPLOAD_COMPLETED);
                            writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", 100);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    postMigrateProgressState(MigrateConfig.State.IDEL);
                                }
                            }, 1000);
                        } else {
                            postMigrateProgressState(MigrateConfig.State.UPLOAD_ERROR);
                            writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", calculateUploadProgressValue());
                        }
                        GVAnalytics.logEventToFlurry("progress_upload_result", "result", isSuccess ? "success" : "failed");
                        // In both cases the connection is dropped and the local staging directory
                        // is deleted on the disk thread, so a retry zips the data again.
                        connection = null;

                        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                FileHelper.deleteFile(FileHelper.getProgressLocalDir());
                            }
                        });
                    }
                });
        connection.setCallback(new PostProgressConnection.Callback() {
            @Override
            public void onResourceProgress(float newResourceProgress) {
                // Scaled by the resource file's byte share before the parts are combined.
                resourceProgress = newResourceProgress * resourceProgressPercent;
                updateUploadProgress();
            }

            @Override
            public void onMetaProgress(float newProgress) {
                metaProgress = newProgress * metaMmapPercent;
                updateUploadProgress();
            }

            private void updateUploadProgress() {
                // Posting UPLOAD_IN_PROGRESS first means the snapshot written next carries that
                // state; postMigrateProgressState drops the repeats.
                postMigrateProgressState(MigrateConfig.State.UPLOAD_IN_PROGRESS);
                float value = calculateUploadProgressValue();
                writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", value);
            }
        });
        connection.start();
    }

    /**
     * Follows the same entry rule as upload: only from IDEL or DOWNLOAD_ERROR, a null argument
     * reuses the last GetProgressData, and nothing starts without one. A 0 snapshot is written
     * before the listener reports.
     */
    public boolean startDownloadSycData(GetProgressData progressData) {
        if ((MigrateConfig.State.IDEL.equals(curState) ||
                MigrateConfig.State.DOWNLOAD_ERROR.equals(curState))) {

            if (progressData != null) {
                this.theProgressData = progressData;
            }
        } else {
            //是否正在上传和流程执行中
            return false;
        }
        if (this.theProgressData == null) {
            return false;
        }
        postMigrateProgressState(MigrateConfig.State.DOWNLOAD_START);

        downloadProgress = 0;
        writeProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", downloadProgress);
        ProgressOverwriteHelper.startDownload(theProgressData, new ProgressOverwriteHelper.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // The listener's fraction is scaled to a percentage, so 0.4 becomes 40.
                downloadProgress = 100 * progress;
                postMigrateProgressState(MigrateConfig.State.DOWNLOAD_IN_PROGRESS);
                writeProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", downloadProgress);
            }

            @Override
            public void onComplete(boolean isSuccess) {
                if (isSuccess) {
                    postMigrateProgressState(MigrateConfig.State.DOWNLOAD_COMPLETED);
                    writeProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", 100);
                    // Persisted so that handleProgressDownloadData can restore the completed state
                    // after a restart.
                    SPUtils.setMigrateProgressHasDownloadFile(true);
                } else {
                    postMigrateProgressState(MigrateConfig.State.DOWNLOAD_ERROR);
                    writeProgress("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY", downloadProgress);
                }

            }
        });
        return true;
    }

    /**
     * Ignored unless the download has completed.
     */
    public void startOverwrite(@NonNull OverWriteCallback callback) {

        if (!MigrateConfig.State.DOWNLOAD_COMPLETED.equals(curState)) {
            //只在下载完成才进行覆盖
            return;
        }
        postMigrateProgressState(MigrateConfig.State.OVERWRITE_START);
        ProgressOverwriteHelper.startOverwrite(new ProgressOverwriteHelper.OverwriteListener() {
            @Override
            public void onComplete(boolean isSuccess) {
                // The caller is told first, then the floating view is removed; on success the app
                // restarts at once.
                callback.whenOverWriteFinish(isSuccess);
                MigrateProgressFloatingView.removeFloatV();
                if (isSuccess) {
                    restartAndOpenMain();
                } else {
                    // On failure the state goes back to DOWNLOAD_COMPLETED and, after a 1.3 second
                    // pause on the callback's thread, the app restarts anyway.
                    postMigrateProgressState(MigrateConfig.State.DOWNLOAD_COMPLETED);
                    try {
                        Thread.sleep(1300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    restartAndOpenMain();

                }
            }

/**
 * 清理状态重启APP
 */
private void restartAndOpenMain() {
        // Clears the download flag and returns to IDEL before launching, so
        // handleProgressDownloadData reports nothing after the restart.
        SPUtils.setMigrateProgressHasDownloadFile(false);
        postMigrateProgressState(MigrateConfig.State.IDEL);

        Context appContext = GVApplication.getContext();
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.putExtra("start_source", 2);
        // NEW_TASK is required to start from the application context, and CLEAR_TASK discards the
        // existing activity stack so MainActivity starts alone; start_source 2 tags this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
        }
        });
        }


/**
 * Takes both repositories from the application context, which must be an OilApplication for the
 * casts to succeed.
 */
private MigrateProgressManager() {
        DataRepository dataRepository = ((OilApplication) GVApplication.getContext()).getRepository();
        TopicDataRepository topicRepository = ((OilApplication) GVApplication.getContext()).getTopicDataRepository();
        // The zip helper reports fixed milestones: 1, 2 and 3 after the three copy steps and 5
        // after zipping. Because the transfer parts are still 0 at this stage, each written value
        // equals the full upload progress.
        copyAndZipLocalDataHelper = new CopyAndZipLocalDataHelper(dataRepository, topicRepository, new CopyAndZipLocalDataHelper.Callback() {
@Override
public void whenCopyMyArtDataCompleted() {
        zipProgress = 1;
        writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", 1);
        }

@Override
public void whenCopyMyPhotoDataCompleted() {
        zipProgress = 2;
        writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", 2);
        }

@Override
public void whenCopyTopicSelcDataCompleted() {
        zipProgress = 3;
        writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", 3);
        }

@Override
public void whenZipMigrateFileCompleted() {
        zipProgress = 5;
        writeProgress("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY", 5);
        }
        });
        }


        }
