/*
 * Wraps an OkHttp RequestBody so that bytes written during upload are counted and reported to a
 * ProgressListener. Errors are reported through onError and then rethrown. writeTo routes the
 * wrapped body through a counting sink from sink(), which compares the running total with the
 * body's declared length.
 */
package art.color.planet.paint.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ProgressRequestBody extends RequestBody {

    private RequestBody requestBody;

    private ProgressListener mListener;

    public ProgressRequestBody(RequestBody body, ProgressListener mListener) {
        this.requestBody = body;
        this.mListener = mListener;
    }

    private Sink sink(BufferedSink sink) {
        return new ForwardingSink(sink) {
            long written = 0;
            // Fetched lazily on the first write. A length of 0 causes it to be fetched again on
            // each later write.
            long length = 0;
            @Override
            public void write(@NotNull Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                if (length == 0) length = contentLength();

                written += byteCount;
                Timber.d("write contentLength=" + length + " curWrittenBytes=" + written);
                // Example: an 8192-byte body written as two 4096-byte chunks reports (4096, 8192,
                // false) and then (8192, 8192, true). An unknown length of -1 never yields done.
                mListener.onProgress(written, length, written == length);
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Writes into an in-memory Buffer are skipped entirely, so progress is counted only for
        // writes to other sinks.
        if (sink instanceof Buffer) {
            return;
        }
        // The wrapped sink is created on each call, so a retried request writes to its own sink and
        // counts from 0.
        BufferedSink bufferedSink = Okio.buffer(sink(sink));
        Timber.d("write to" + sink + this);
        try {
            requestBody.writeTo(bufferedSink);
            // The flush pushes any buffered remainder through the counting sink, so the last
            // progress call fires.
            bufferedSink.flush();
        } catch (IOException ex) {
            Timber.e(ex, "writeTo: ");
            if (mListener != null) mListener.onError();
            throw ex;
        }
    }

    public interface ProgressListener {
        void onError();

        void onProgress(long curWriteBytes, long totalBytes, boolean done);
    }
}
