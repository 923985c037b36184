/*
 * Downloads one URL into a target file with OkHttp, reporting byte progress while the body streams
 * and a success flag on the main thread at the end. start builds a fresh client whose network
 * interceptor wraps each response body in ProgressResponseBody, enqueues the request and, on a
 * successful response, copies the body into the file with Okio. Progress fires on the thread that
 * reads the body inside onResponse, while results are posted to the main-thread executor. cancel
 * aborts the call and drops the listener, callback and target file, so later notifications are
 * skipped.
 */
package art.color.planet.paint.network;

import art.color.planet.paint.app.OilApplication;

import com.safedk.android.internal.partials.OkHttpNetworkBridge;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import logging.core.Logger2;

public class FileDownloader {
    private File targetFile;
    private String url;
    /**
     * Set by start and cleared only by cancel. Because start returns early while it is set,
     * calling start again after a download has finished does nothing.
     */
    private Call call;
    private DownloadProgressListener progressListener;
    private DownloadCallback callback;

    public FileDownloader(String url, File file, DownloadProgressListener progressListener,
                          DownloadCallback callback) {

        this.url = url;
        this.targetFile = file;
        this.progressListener = progressListener;
        this.callback = callback;
    }

    /**
     * Passes the request on unchanged and returns a copy of the response whose body reports
     * progress. The anonymous listener reads the progressListener field on every callback, so a
     * cancel takes effect in the middle of a download.
     */
    private Response interceptProgress(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response originalResponse = chain.proceed(originalRequest);
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), new DownloadProgressListener() {
                    @Override
                    public void onProgress(long totalBytesRead, long contentLength, boolean done) {
                        if (progressListener != null) {
                            progressListener.onProgress(totalBytesRead, contentLength, done);
                        }
                    }
                }))
                .build();
    }

    /**
     * The null check on callback runs on the main thread, so a cancel between posting and running
     * suppresses the result.
     */
    private void notifyResult(final Boolean success) {
        OilApplication.getExecutors().getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        progressListener = null;
        callback = null;
        targetFile = null;
    }

    public void start() {
        if (call != null) return;
        Request request = new Request.Builder()
                .url(url)
                .build();

        // A new client is built on each start, with 30-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addNetworkInterceptor(chain -> interceptProgress(chain))
                .build();
        call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status, or a target file cleared by cancel, reports failure without
                // writing anything.
                if (response != null && response.isSuccessful() && targetFile != null) {
                    //写入文件
                    try {
                        BufferedSink sink = Okio.buffer(Okio.sink(targetFile));
                        // writeAll drains the progress-wrapped source, so progress callbacks fire
                        // on this callback thread as the file is written.
                        sink.writeAll(response.body().source());
                        sink.close();
                    } catch (IOException e) {
                        Logger2.error(e, "onResponse: ");
                        // Reported on the main thread through notifyResult. It then rethrows, so
                        // notifyResult(true) is skipped.
                        notifyResult(false);
                        throw e;
                    }
                    notifyResult(true);
                } else {
                    notifyResult(false);
                }
            }
        });
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // A running total kept per wrapped source. Because source() wraps once and caches
                // the result, each response body has one total.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if(listener != null){
                        // done becomes true only on the read that returns -1. contentLength is -1
                        // when the response gives no length, so a listener may receive -1 as the
                        // total.
                        listener.onProgress(totalBytesRead, body.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public BufferedSource source() {
            // Built lazily and cached, so repeated source() calls share one wrapped stream and one
            // running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(OkHttpNetworkBridge.retrofitExceptionCatchingRequestBody_source(body)));
            }
            return bufferedSource;
        }
    }

    public interface DownloadCallback {
        void onResult(boolean success);
    }

    public interface DownloadProgressListener{
        void onProgress(long bytesWritten, long contentLength, boolean done);
    }
}
