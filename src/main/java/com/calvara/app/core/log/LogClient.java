package com.calvara.app.core.log;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvara.app.api.HttpManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Queues binary log records per tag and uploads them in batches to
 * {domain}api/v1/log/u1/upload/{tag} as one POST per batch, built by the tag's UploadStrategy. A
 * batch goes out once getBatchSize() records are queued, or on sendAll(tag). A failed batch is put
 * back in front of the queue and tried again with the next upload, up to getMaxRetry() failures.
 * Records live in memory only. All work runs on one background thread, in order.
 */
public class LogClient {

    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    private static volatile LogClient instance;

    private final String domain;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, UploadStrategy> strategies = new HashMap<>();
    private final Map<String, LinkedList<byte[]>> queues = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();

    private LogClient(String domain) {
        this.domain = domain;
    }

    /**
     * Only the first call takes effect.
     */
    public static synchronized void init(@NonNull Application application, String domain) {
        if (instance == null) {
            instance = new LogClient(domain);
        }
    }

    public static LogClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LogClient.init must be called first");
        }
        return instance;
    }

    public void setUploadStrategy(@NonNull final UploadStrategy strategy) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                strategies.put(strategy.getTag(), strategy);
            }
        });
    }

    /**
     * Queues one record under tag; uploads a batch when enough are queued.
     */
    public void send(@NonNull final byte[] record, @NonNull final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                queue(tag).add(record);
                UploadStrategy strategy = strategies.get(tag);
                if (strategy != null && queue(tag).size() >= Math.max(1, strategy.getBatchSize())) {
                    upload(tag, false);
                }
            }
        });
    }

    /**
     * Uploads everything queued under tag.
     */
    public void sendAll(@NonNull final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(tag, true);
            }
        });
    }

    private LinkedList<byte[]> queue(String tag) {
        LinkedList<byte[]> queue = queues.get(tag);
        if (queue == null) {
            queue = new LinkedList<>();
            queues.put(tag, queue);
        }
        return queue;
    }

    // Runs on the executor thread.
    private void upload(String tag, boolean all) {
        UploadStrategy strategy = strategies.get(tag);
        if (strategy == null || TextUtils.isEmpty(domain)) {
            return;
        }
        LinkedList<byte[]> queue = queue(tag);
        int batchSize = Math.max(1, strategy.getBatchSize());
        while (!queue.isEmpty() && (all || queue.size() >= batchSize)) {
            List<byte[]> batch = new ArrayList<>();
            while (!queue.isEmpty() && batch.size() < batchSize) {
                batch.add(queue.removeFirst());
            }
            if (post(tag, strategy, batch)) {
                failures.remove(tag);
                continue;
            }
            Integer count = failures.get(tag);
            int failed = count == null ? 1 : count + 1;
            if (failed > strategy.getMaxRetry()) {
                // Given up: the batch is dropped.
                failures.remove(tag);
            } else {
                failures.put(tag, failed);
                queue.addAll(0, batch);
                return;
            }
        }
    }

    private boolean post(String tag, UploadStrategy strategy, List<byte[]> batch) {
        Response response = null;
        try {
            byte[] payload = strategy.buildPayload(batch);
            Request.Builder builder = new Request.Builder().url(domain + "api/v1/log/u1/upload/" + tag);
            if (strategy.isCompressed()) {
                payload = gzip(payload);
                builder.header("Content-Encoding", "gzip");
            }
            Request request = builder.post(RequestBody.create(PROTOBUF, payload)).build();
            response = HttpManager.getInstance().getClient().newCall(request).execute();
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }
}
