package com.calvara.app.core.log;

import java.util.List;

/**
 * How LogClient uploads the records queued under one tag.
 */
public interface UploadStrategy {

    /**
     * The tag whose records this strategy uploads.
     */
    String getTag();

    /**
     * Whether the payload is sent gzip-compressed.
     */
    boolean isCompressed();

    /**
     * Packs one batch of queued records into the request body.
     */
    byte[] buildPayload(List<byte[]> records) throws Exception;

    /**
     * Records per upload; an upload starts once this many are queued.
     */
    int getBatchSize();

    /**
     * Failed uploads of a batch before it is dropped.
     */
    int getMaxRetry();
}
