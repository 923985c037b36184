/*
 * Downloads artwork packages by URL and unpacks them into paint storage. enqueueTask keeps at most
 * one task per URL in `tasks`; a repeat request reuses the existing entry. New tasks go to a
 * TaskQueue, and DownloadTask.run downloads into one shared data.zip file. onDownloadFinished then
 * removes the map entry, logs failures and unpacks according to the item's image type. Progress,
 * status and error callbacks arrive on the downloading thread. The final onFinished result is
 * always posted to the main thread.
 */
package art.color.planet.paint.coin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import art.color.planet.paint.crypto.DecryptingInputStream;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.DataRequest;
import art.color.planet.paint.utils.UiUtils;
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

public class PicDownloader {
    private volatile static PicDownloader instance;
    /**
     * Every task downloads to the same data.zip path, so tasks must not overlap on that file.
     */
    private TaskQueue taskQueue = new TaskQueue(1);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a URL to its pending or running task. Every access synchronizes on this map.
     */
    private LinkedHashMap<String, DownloadTask> tasks = new LinkedHashMap<>();

    public static PicDownloader getInstance() {
        if (instance == null) {
            synchronized (PicDownloader.class) {
                if (instance == null) {
                    instance = new PicDownloader();
                }
            }
        }

        return instance;
    }

    /**
     * One fixed file in the paint directory, shared by all downloads.
     */
    private File getDownloadFile() {
        return new File(PaintFiles.getPaintDir(), "data.zip");
    }

    /**
     * Extracts the archive straight into the paint directory, then removes it. Unzip errors
     * propagate to onDownloadFinished.
     */
    private void unzipDownloadedFile() throws Exception {
        DataRequest.unzip(getDownloadFile().getPath(), PaintFiles.getPaintDir().getPath());

        File file = getDownloadFile();

        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Used for image type 1. The downloaded file is decrypted into data.zip inside the item's
     * project directory. That archive is then extracted into the same directory, and both the
     * encrypted and the decrypted zip are deleted. The copy loop stops when read returns 0 or -1,
     * and both streams are closed in finally even if the copy fails.
     */
    private void unzipPackage(PaintWorkItem item) throws Exception {
        File dir = PaintFiles.getProjectDir(item.getItemId());

        if (dir.exists()) {
            dir.delete();
        }

        dir.mkdirs();

        File zip = new File(dir, "data.zip");

        if (zip.exists()) {
            zip.delete();
        }

        File encryptedZip = getDownloadFile();
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new DecryptingInputStream(new FileInputStream(encryptedZip), 6);
            out = new FileOutputStream(zip);
            byte[] buffer = new byte[1024 * 8];
            int length;

            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
        }

        DataRequest.unzip(zip.getPath(), dir.getPath());

        if (encryptedZip.exists()) {
            encryptedZip.delete();
        }

        if (zip.exists()) {
            zip.delete();
        }
    }

    /**
     * Runs on the downloading thread, so unzipping happens off the main thread. The map entry is
     * removed first, so a later enqueue of the same URL submits a new task. On failure,
     * server-error events are logged only when the network is available and connected is false.
     * Every other failure is logged as a network error.
     */
    private void onDownloadFinished(boolean success, boolean connected, PaintWorkItem item, DownloadCallback callback) {
        synchronized (tasks) {
            tasks.remove(item.getUrl());
        }

        if (!success) {
            if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                if (!connected) {
                    Analytics.logFlurryEventPairs("pic_svg_request", "result", "sever_error");
                    Analytics.logFlurryEventPairs("p_api_art_error", "type", "sever_error");
                } else {
                    Analytics.logFlurryEventPairs("pic_svg_request", "result", "network_error");
                }
            } else {
                Analytics.logFlurryEventPairs("pic_svg_request", "result", "network_error");
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Timber.d("failed download url: %s", item.getUrl());
                    callback.onFinished(false);
                }
            });

            return;
        }

        try {
            if (item.getImageType() == 1) {
                unzipPackage(item);
            } else {
                unzipDownloadedFile();
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Timber.d("success download url: %s", item.getUrl());
                    callback.onFinished(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logFlurryEvent("unzip_error");
            mainHandler.post(() -> callback.onFinished(false));
        }
    }

    /**
     * Blocks until NetworkManager returns. A non-null result counts as success and null counts as
     * failure. Progress, status and error events go to the callback on this thread.
     */
    private void downloadFile(PaintWorkItem item, File destination, DownloadCallback callback) {
        Timber.i("start download");
        Object result = NetworkManager.getInstance().downloadFile(new Request.Builder().url(item.getUrl()).build(),
                destination.getPath(), 10000L, 30000L,
                new NetworkManager.DownloadListener() {
                    @Override
                    public void onProgress(float progress) {
                        callback.onProgress(progress);
                    }

                    @Override
                    public void onStatus(int square) {
                        callback.onStatus(square);
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                });

        if (result != null) {
            onDownloadFinished(true, false, item, callback);
        } else {
            onDownloadFinished(false, true, item, callback);
        }
    }

    /**
     * Ignores unknown URLs. It marks the task and drops its callback. A task that has not started
     * yet removes itself when it runs.
     */
    public void cancelTask(String url) {
        synchronized (tasks) {
            DownloadTask task = tasks.get(url);

            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * A null or empty URL is ignored. If the URL already has a task, that task is un-cancelled and
     * given the new callback, so only the latest caller is notified, and nothing is resubmitted.
     */
    public void enqueueTask(PaintWorkItem item, @NonNull DownloadCallback callback) {
        String url = item.getUrl();

        if (TextUtils.isEmpty(url)) {
            return;
        }

        synchronized (tasks) {
            if (tasks.containsKey(url)) {
                Timber.d("have download task: %s", url);
                DownloadTask task = tasks.get(url);

                if (task != null) {
                    task.cancelled = false;
                    task.callback = callback;
                }
            } else {
                DownloadTask task = new DownloadTask(item, callback);
                tasks.put(url, task);
                taskQueue.submit(task);
            }
        }
    }

    public interface DownloadCallback {
        void onProgress(float progress);
        void onStatus(int status);
        void onError();
        void onFinished(boolean success);
    }

    /**
     * One queued download. cancelled and callback are changed under the tasks lock by cancelTask
     * and enqueueTask.
     */
    private class DownloadTask implements Runnable, TaskQueue.Cancelable {
        private PaintWorkItem item;
        private DownloadCallback callback;
        private boolean cancelled = false;

        public DownloadTask(PaintWorkItem item, DownloadCallback callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void cancel() {
            this.cancelled = true;
            this.callback = null;
        }

        @Override
        public void run() {
            synchronized (tasks) {
                if (cancelled) {
                    tasks.remove(item.getUrl());
                    return;
                }
            }

            File destination = getDownloadFile();
            downloadFile(item, destination, callback);
        }
    }
}
