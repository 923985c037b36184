/*
 * Downloads one URL to a file with OkHttp, reports byte progress while the body is copied, and
 * posts a single success or failure to the main thread. start builds a client whose network
 * interceptor wraps each response body in ProgressResponseBody, then enqueues the call. onResponse
 * streams the body into destFile, and reading that stream is what drives the progress updates.
 * cancel stops the call and drops the listeners and target file. The callbacks read these fields
 * when they run, so later progress and finish events are not delivered after a cancel.
 */
package art.color.planet.paint.request;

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

import timber.log.Timber;

public class ProgressDownloader {
    private String url;
    private File destFile;
    private ProgressListener progressListener;
    private DownloadFinishListener downloadFinishListener;
    /**
     * Non-null while a download is enqueued. start uses it to refuse a second start, and cancel
     * clears it.
     */
    private Call call;

    public ProgressDownloader(String url, File destFile, ProgressListener progressListener, DownloadFinishListener downloadFinishListener) {
        this.url = url;
        this.destFile = destFile;
        this.progressListener = progressListener;
        this.downloadFinishListener = downloadFinishListener;
    }

    /**
     * Every outcome goes through here so the listener runs on the main thread. The listener field
     * is read when the runnable runs, so a cancel before then suppresses the call.
     */
    private void onDownloadFinished(Boolean result) {
        OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (downloadFinishListener != null) {
                    downloadFinishListener.onDownloadFinish(result);
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        // After these are nulled, an in-flight response finds no file and is not written, and no
        // listener is told about it.
        progressListener = null;
        downloadFinishListener = null;
        destFile = null;
    }

    public void start() {
        if (call != null) return;

        Request request = new Request.Builder()
                .url(url)
                .build();
        // A new client with 30-second connect, read and write timeouts is built for each download.
        call = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addNetworkInterceptor((Interceptor.Chain chain) -> {
                    Response orignalResponse = chain.proceed(chain.request());
                    return orignalResponse.newBuilder()
                            .body(new ProgressResponseBody(orignalResponse.body(), new ProgressDownloader.ProgressListener() {
                                @Override
                                public void update(long bytesRead, long contentLength, boolean done) {
                                    if (progressListener != null) {
                                        progressListener.update(bytesRead, contentLength, done);
                                    }
                                }
                            }))
                            .build();
                })
                .build().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadFinished(Boolean.FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Copied to a local so that a concurrent cancel that nulls destFile cannot change
                // the target during the write.
                File file = destFile;
                // A non-2xx status or a cleared target counts as failure. The response is closed
                // so its connection is released.
                if (response == null || !response.isSuccessful()|| file == null) {
                    if (response != null) response.close();
                    onDownloadFinished(Boolean.FALSE);
                    return;
                }

                try {
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                    try {
                        // Reading the body here pulls bytes through ProgressResponseBody, which
                        // fires the progress updates. writeAll keeps reading until the source is
                        // exhausted.
                        bufferedSink.writeAll(response.body().source());
                    } finally {
                        bufferedSink.close();
                    }
                } catch (IOException e) {
                    Timber.e(e, "onResponse: ");
                    // The failure is posted to the main thread, and the exception is then passed
                    // back to OkHttp.
                    onDownloadFinished(Boolean.FALSE);
                    throw e;
                } finally {
                    // Runs on both paths, so the response is closed after a write error too.
                    response.close();
                }

                // Reached only when the whole body was written without an exception.
                onDownloadFinished(Boolean.TRUE);
            }
        });
    }

    public interface DownloadFinishListener {
        void onDownloadFinish(boolean isSuccess);
    }

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Pass-through response body that counts bytes as they are read and forwards running totals to
     * a listener. Type and length come from the wrapped body.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and cached, so repeated source() calls share one
            // running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(OkHttpNetworkBridge.retrofitExceptionCatchingRequestBody_source(responseBody)));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // Cumulative byte count across all reads of this source.
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);

                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalRead += bytesRead != -1 ? bytesRead : 0;

                    if (null != progressListener) {
                        // Example: a 1000-byte body read as 600, 400 and then -1 gives updates
                        // (600, 1000, false), (1000, 1000, false) and (1000, 1000, true). The
                        // length is -1 when the server sends none.
                        progressListener.update(totalRead, responseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }
}
