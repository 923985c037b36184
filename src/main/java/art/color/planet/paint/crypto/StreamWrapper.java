package art.color.planet.paint.crypto;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads plain (not encrypted) item data. It is the counterpart of DecryptingInputStream for image
 * types that are stored in the clear: every byte is passed through unchanged, and closing it closes
 * the wrapped stream.
 */
public class StreamWrapper extends FilterInputStream {

    public StreamWrapper(InputStream source) {
        super(source);
    }
}
