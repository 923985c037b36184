/*
 * Fetches the bytes at one URL in the background and delivers them, or a failure, to a listener on
 * the main thread. start checks the URL, then runs a blocking request with the NetworkManager
 * client on the network-IO executor. Both outcomes are posted through the main-thread executor.
 */
package art.color.planet.paint.request;

import android.text.TextUtils;

import art.color.planet.paint.app.OilApplication;

import com.calvara.app.network.NetworkManager;

import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

public class TopicDetailDownloader {
    /**
     * Used directly as the request URL.
     */
    private String imgs;
    private OnTopicDetailDownloadFinishListener listener;

    public interface OnTopicDetailDownloadFinishListener {
        void onDownloadFinish(boolean isSuccess, byte[] dataBytes);
    }

    public TopicDetailDownloader(String imgs, OnTopicDetailDownloadFinishListener listener) {
        this.imgs = imgs;
        this.listener = listener;
    }

    private void onDownloadFailed() {
        OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDownloadFinish(false, null);
            }
        });
    }

    private void onDownloadSucceed(final byte[] bytes) {
        OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDownloadFinish(true, bytes);
            }
        });
    }

    public void start() {
        // An empty or null URL fails at once without touching the network. The failure is still
        // posted, so the listener runs asynchronously in every case.
        if (TextUtils.isEmpty(imgs)) {
            onDownloadFailed();
            return;
        }
        OilApplication.getAppExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(imgs)
                            .build();
                    Response response = NetworkManager.getInstance().getClient().newCall(request).execute();
                    // Only status 200 counts as success, so other 2xx codes such as 204 are
                    // treated as failures.
                    if (response.code() != HttpURLConnection.HTTP_OK || response.body() == null) {
                        if (response.body() != null) response.body().close();
                        onDownloadFailed();
                        return;
                    }

                    // The whole body is read into memory before it is handed over.
                    onDownloadSucceed(response.body().bytes());
                } catch (Exception e) {
                    // Any exception, such as a URL the request builder rejects or an I/O error, is
                    // reported as a failure.
                    onDownloadFailed();
                    return;
                }
            }
        });
    }
}
