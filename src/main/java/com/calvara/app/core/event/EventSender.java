package com.calvara.app.core.event;

import com.calvara.app.core.log.LogClient;
import com.calvara.app.core.log.UploadStrategy;
import com.calvara.app.tracking.lifecycle.LifecycleCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends single encoded event messages through LogClient. Each tag gets a strategy that uploads
 * every event on its own, uncompressed, as soon as it is sent; endSession(tag) pushes out any that
 * are still waiting for a retry.
 */
public class EventSender {

    private static final int MAX_RETRY = 3;

    private static volatile EventSender instance;

    private final Set<String> tags = new HashSet<>();

    private EventSender() {
    }

    public static EventSender getInstance() {
        if (instance == null) {
            synchronized (EventSender.class) {
                if (instance == null) {
                    instance = new EventSender();
                }
            }
        }
        return instance;
    }

    /**
     * Starts delivering the app's activity lifecycle to the callback.
     */
    public void addLifecycleCallback(LifecycleCallback callback) {
        callback.register();
    }

    public void sendEvent(byte[] event, String tag) {
        ensureStrategy(tag);
        LogClient.getInstance().send(event, tag);
    }

    public void endSession(String tag) {
        ensureStrategy(tag);
        LogClient.getInstance().sendAll(tag);
    }

    private synchronized void ensureStrategy(final String tag) {
        if (!tags.add(tag)) {
            return;
        }
        LogClient.getInstance().setUploadStrategy(new UploadStrategy() {
            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public boolean isCompressed() {
                return false;
            }

            @Override
            public byte[] buildPayload(List<byte[]> records) {
                // Batches hold a single event, sent as it is.
                return records.get(0);
            }

            @Override
            public int getBatchSize() {
                return 1;
            }

            @Override
            public int getMaxRetry() {
                return MAX_RETRY;
            }
        });
    }
}
