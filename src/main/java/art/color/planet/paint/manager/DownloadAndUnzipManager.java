/*
 * Downloads a paint item's archive through a TaskQueue and then unpacks it, either straight into
 * the shared paint directory or, for image type 1, through a decrypting copy into the item's own
 * data directory. A map keyed by URL holds tasks that are queued or running, so repeated requests
 * are merged and cancels can reach them. The map is guarded by locking on itself, and entries
 * leave it when a download ends or when a cancelled task starts. Progress, start and error
 * callbacks come straight from the network layer, while each onFinished result is posted to the
 * main thread through the handler.
 */
package art.color.planet.paint.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import art.color.planet.paint.helper.FileHelper;
import art.color.planet.paint.io.DecryptPhotoInputStream;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.DataRequest;
import art.color.planet.paint.utils.task.TaskQueue;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.core.AppContext;
import com.calvara.app.network.NetworkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

import okhttp3.Request;

import timber.log.Timber;

public class DownloadAndUnzipManager {
    private static volatile DownloadAndUnzipManager sInstance;
    private TaskQueue lifoExecutor;
    private Handler handler;
    /**
     * Both timeouts are in milliseconds and go unchanged to NetworkManager.downloadFile.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final long DOWNLOAD_TIMEOUT_MS = 30000;

    /**
     * Keyed by URL. Every read or write of it, and of a task's cancelled and listener fields,
     * happens while holding this map's lock.
     */
    private LinkedHashMap<String, DownloadTask> downloadTaskLinkedHashMap;

    private static final String ZIP_FILE_NAME = "data.zip";

    public DownloadAndUnzipManager() {
        this.lifoExecutor = new TaskQueue(1);
        this.handler = new Handler(Looper.getMainLooper());
        this.downloadTaskLinkedHashMap = new LinkedHashMap<>();
    }



    /**
     * Every download writes this same path, and both unzip methods delete it once they finish.
     */
    private File getZipFile() {
        return new File(FileHelper.getPaintDir(), ZIP_FILE_NAME);
    }

    /**
     * If unzip throws, the archive is left in place and the exception reaches downloadFinished,
     * which reports failure.
     */
    private void unZipImageData() throws Exception {
        DataRequest.unzip(getZipFile().getPath(), FileHelper.getPaintDir().getPath());
        File zipFile = getZipFile();
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    /**
     * For photo items: prepare the item's directory, decrypt the shared archive into a copy inside
     * it, unzip that copy there, then delete both archives.
     */
    private void unZipPhotoData(PaintWorkItem item) throws Exception {
        File paintDataDir = FileHelper.getPaintDataDir(item.getItemId());
        if (paintDataDir.exists()) {
            paintDataDir.delete();
        }
        paintDataDir.mkdirs();
        File targetZipFile = new File(paintDataDir, ZIP_FILE_NAME);
        if (targetZipFile.exists()) {
            targetZipFile.delete();
        }
        File zipFile = getZipFile();
        InputStream decryptInput = null;
        OutputStream decryptOutput = null;
        try {
            decryptInput = new DecryptPhotoInputStream(new FileInputStream(zipFile), 6);
            decryptOutput = new FileOutputStream(targetZipFile);
            int bytesRead;
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks; a read returning 0 or -1 ends the loop.
            while ((bytesRead = decryptInput.read(buffer)) > 0) {
                decryptOutput.write(buffer, 0, bytesRead);
            }
        } finally {
            // Closing in finally releases both files even when a read or write throws.
            if (decryptInput != null) {
                decryptInput.close();
            }
            if (decryptOutput != null) {
                decryptOutput.close();
            }
        }
        // Runs only after both streams are closed, so the decrypted copy has been fully written.
        DataRequest.unzip(targetZipFile.getPath(), paintDataDir.getPath());

        if (zipFile.exists()) {
            zipFile.delete();
        }
        if (targetZipFile.exists()) {
            targetZipFile.delete();
        }
    }

    private void downloadFile(PaintWorkItem item, File targetFile, DownloadListener listener) {
        Timber.i("start download");
        // A non-null result from NetworkManager counts as success, and null counts as failure.
        if (NetworkManager.getInstance().downloadFile(new Request.Builder().url(item.getUrl()).build(), targetFile.getPath(), CONNECT_TIMEOUT_MS, DOWNLOAD_TIMEOUT_MS, new NetworkManager.DownloadListener() {
            @Override
            public void onError() {
                listener.onConnectTimeout();
            }

            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onStatus(int contentLength) {
                listener.onStart(contentLength);
            }
        }) != null) {
            downloadFinished(true, false, item, listener);
        } else {
            // This failure path passes hasResponse true, so downloadFinished logs it as
            // network_error.
            downloadFinished(false, true, item, listener);
        }

    }

    private void downloadFinished(boolean success, boolean hasResponse, PaintWorkItem item, DownloadListener listener) {
        synchronized (downloadTaskLinkedHashMap) {
            // Removed before unzipping, so a new request for the same URL starts a fresh task even
            // while this one is still unpacking.
            downloadTaskLinkedHashMap.remove(item.getUrl());
        }
        if (success) {
            try {
                if (item.getImageType() == 1) {
                    unZipPhotoData(item);
                } else {
                    unZipImageData();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Timber.d("success download url: %s", item.getUrl());
                        listener.onFinished(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logFlurryEventPairs("unzip_error");
                // Like the other outcomes, this is posted to the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(false);
                    }
                });
            }
        } else {
            // Only a failure with the network available and no response is logged as a server
            // error; every other failure counts as network_error.
            if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                if (!hasResponse) {
                    Analytics.logFlurryEventPairs("pic_svg_request", "result", "sever_error");
                    Analytics.logFlurryEventPairs("p_api_art_error", "type", "sever_error");
                } else {
                    Analytics.logFlurryEventPairs("pic_svg_request", "result", "network_error");
                }
            } else {
                Analytics.logFlurryEventPairs("pic_svg_request", "result", "network_error");
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Timber.d("failed download url: %s", item.getUrl());
                    listener.onFinished(false);
                }
            });
        }
    }

    public void downloadAndUnzipFile(PaintWorkItem item, @NonNull DownloadListener listener) {
        String url = item.getUrl();
        // A null or empty URL returns without calling the listener, so the caller never gets
        // onFinished.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A repeated request swaps the listener and clears a pending cancel. A task that is
        // already running keeps the listener it was given when it started.
        synchronized (downloadTaskLinkedHashMap) {
            if (downloadTaskLinkedHashMap.containsKey(url)) {
                Timber.d("have download task: %s", url);
                DownloadTask downloadTask = downloadTaskLinkedHashMap.get(url);
                if (downloadTask != null) {
                    downloadTask.cancelled = false;
                    downloadTask.listener = listener;
                }
            } else {
                DownloadTask downloadTask = new DownloadTask(item, listener);
                // Submit and put both happen under the lock, so a task that starts at once waits
                // in run until its entry is in the map.
                lifoExecutor.submit(downloadTask);
                downloadTaskLinkedHashMap.put(url, downloadTask);
            }
        }

    }

    /**
     * Only flags the task and drops its listener; a task already past its check in run keeps
     * downloading and reports to the listener it captured. Unknown URLs are ignored.
     */
    public void cancel(String url) {
        synchronized (downloadTaskLinkedHashMap) {
            DownloadTask downloadTask = downloadTaskLinkedHashMap.get(url);
            if (downloadTask != null) {
                downloadTask.cancel();
            }
        }
    }

    /**
     * Lazily created with double-checked locking; the constructor is also public, and each
     * instance has its own queue and map.
     */
    public static DownloadAndUnzipManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadAndUnzipManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadAndUnzipManager();
                }
            }
        }
        return sInstance;
    }

    public interface DownloadListener {
        void onProgress(float progress);

        void onStart(int contentLength);

        void onFinished(boolean success);

        void onConnectTimeout();
    }

    private class DownloadTask implements Runnable, TaskQueue.Cancelable {
        private PaintWorkItem item;
        private DownloadListener listener;
        private boolean cancelled = false;

        public DownloadTask(PaintWorkItem item, DownloadListener listener) {
            this.item = item;
            this.listener = listener;
        }

        @Override
        public void cancel() {
            this.cancelled = true;
            this.listener = null;
        }

        @Override
        public void run() {
            // Captured under the lock, so a later cancel, which nulls the field, does not affect a
            // download already under way.
            DownloadListener currentListener;
            synchronized (downloadTaskLinkedHashMap) {
                if (cancelled) {
                    downloadTaskLinkedHashMap.remove(item.getUrl());
                    return;
                }
                currentListener = listener;
            }
            downloadFile(item, getZipFile(), currentListener);
        }
    }
}
