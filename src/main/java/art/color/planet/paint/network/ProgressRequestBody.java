/*
 * Wraps another RequestBody so that writing it reports cumulative bytes to a callback and signals
 * write failures. writeTo pipes the inner body through a ForwardingSink that counts every chunk.
 * contentLength and contentType delegate unchanged, so multipart framing sees the inner body's
 * size and type.
 */
package art.color.planet.paint.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import logging.core.Logger2;

public class ProgressRequestBody extends RequestBody {
    private RequestBody body;
    /**
     * onProgress is called on each write without a null check, so the callback must be non-null
     * for any body that writes data; only onWriteFailed is guarded.
     */
    private UploadCallback callback;

    public ProgressRequestBody(RequestBody body, UploadCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    private Sink wrapSink(BufferedSink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long totalBytesCount = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is fetched on the first write and cached. If it returns 0 it is
                // fetched again on each write.
                if(totalBytesCount == 0){
                    totalBytesCount = contentLength();
                }
                bytesWritten += byteCount;
                Logger2.debug("write contentLength=" + totalBytesCount + " curWrittenBytes=" + bytesWritten);
                // done is true only when the count equals the length exactly. For example, a
                // 10000-byte body written as 8192 then 1808 bytes gives (8192, 10000, false) and
                // then (10000, 10000, true).
                callback.onProgress(bytesWritten, totalBytesCount, bytesWritten == totalBytesCount);
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if(sink instanceof Buffer){
            // Writes into an in-memory Buffer are skipped
            return;
        }
        // Wrapped on each call, so a retried request writes to its own sink and counts from 0.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
        Logger2.debug("write to" + sink + this);
        try {
            body.writeTo(bufferedSink);
            // flush pushes the remaining buffered bytes through the counting sink; without it the
            // last chunk and the done callback could stay in the buffer.
            bufferedSink.flush();
        } catch (IOException e) {
            Logger2.error(e, "writeTo: ");
            // The failure is reported to the callback, and the exception is rethrown so the
            // request still fails.
            if(callback != null){
                callback.onWriteFailed();
            }
            throw e;
        }
    }

    public interface UploadCallback{
        void onWriteFailed();
        void onProgress(long bytesWritten, long totalBytesCount,boolean done);
    }
}
