/*
 * Fetches the bytes at a URL with a blocking OkHttp call on the network executor, and reports
 * success with the data, or failure with null, on the main-thread executor. Unlike
 * EditorChoiceLoader it keeps its callback, so every call to load reports again.
 */
package art.color.planet.paint.network;

import android.text.TextUtils;

import art.color.planet.paint.app.OilApplication;

import com.calvara.app.network.NetworkManager;

import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloader {

    private String url;

    /**
     * Never cleared here, so the callback and everything it references stay reachable for as long
     * as this downloader does.
     */
    private ImageCallback callback;

    public ImageDownloader(String url, ImageCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    private void notifyFailure() {
        OilApplication.getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        });
    }

    private void notifySuccess(final byte[] data) {
        OilApplication.getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(true, data);
                }
            }
        });
    }

    public void load() {
        // A null or empty URL fails at once without a request, still through the main-thread
        // executor.
        if (TextUtils.isEmpty(url)) {
            notifyFailure();
            return;
        }
        OilApplication.getExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = NetworkManager.getInstance().getClient().newCall(request).execute();
                    // Only status 200 counts; any other code, even another 2xx such as 204, is a
                    // failure.
                    if (response.code() != HttpURLConnection.HTTP_OK || response.body() == null) {
                        if (response.body() != null) {
                            response.close();
                        }
                        notifyFailure();
                        return;
                    }
                    // The whole body is read into memory, so a large image costs its full size in
                    // heap.
                    byte[] byteArray = response.body().bytes();
                    notifySuccess(byteArray);
                } catch (Exception e) {
                    notifyFailure();
                }
            }
        });
    }

    public interface ImageCallback {
        void onResult(boolean success, byte[] fileData);
    }

}
