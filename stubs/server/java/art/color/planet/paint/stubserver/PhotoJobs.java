// Stand-in for the app's backend (test and local-run server): "My Photo" uploads and their
// conversion into paint items.
package art.color.planet.paint.stubserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each upload is queued (status 1), converted on one worker thread (status 2) and then done
 * (status 3, with the package in the photo container layout) or failed (status 4).
 */
final class PhotoJobs {

    static final String PATH = "/files/ugc/";
    /**
     * Expected conversion time per queued job, for the eta the app waits for before asking.
     */
    static final long MILLIS_PER_JOB = 2000;

    static final class Job {
        final String imgId;
        final String muid;
        volatile int status = 1;
        volatile long eta;
        volatile int errCode;
        volatile String errMsg = "";
        volatile Artwork art;
        volatile byte[] container;
        volatile byte[] thumb;

        Job(String imgId, String muid) {
            this.imgId = imgId;
            this.muid = muid;
        }
    }

    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final AtomicInteger pending = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stub-photo-conversion");
        thread.setDaemon(true);
        return thread;
    });

    Map<String, Object> upload(String muid, byte[] photo) {
        Job job = new Job("ugc_" + counter.incrementAndGet() + "_" + Long.toString(System.currentTimeMillis(), 36), muid);
        job.eta = System.currentTimeMillis() + MILLIS_PER_JOB * pending.incrementAndGet();
        jobs.put(job.imgId, job);
        worker.execute(() -> convert(job, photo));
        return Json.obj("img_id", job.imgId, "eta", job.eta);
    }

    private void convert(Job job, byte[] photo) {
        job.status = 2;
        try {
            Artwork art = PhotoConverter.convert(photo);
            job.thumb = art.thumbnailJpeg(300);
            job.container = art.photoContainer(random);
            job.art = art;
            job.status = 3;
        } catch (IOException | RuntimeException e) {
            job.errCode = 1;
            job.errMsg = String.valueOf(e.getMessage());
            job.status = 4;
        } finally {
            pending.decrementAndGet();
        }
    }

    /**
     * An id unknown to this server, or uploaded by another muid, answers status 4.
     */
    Map<String, Object> status(String base, String muid, String imgId) {
        Job job = imgId == null ? null : jobs.get(imgId);
        if (job == null || (muid != null && !muid.equals(job.muid))) {
            return Json.obj("img_id", imgId, "status", 4, "thumb_url", "", "source_url", "", "err_code", 404,
                    "err_msg", "Unknown img_id", "eta", 0L);
        }
        boolean done = job.status == 3;
        return Json.obj("img_id", job.imgId, "status", job.status,
                "thumb_url", done ? thumbUrl(base, job.imgId) : "",
                "source_url", done ? base + PATH + job.imgId + "/" + job.imgId + ".zip" : "",
                "err_code", job.errCode, "err_msg", job.errMsg, "eta", job.status < 3 ? job.eta : 0L);
    }

    static String thumbUrl(String base, String imgId) {
        return base + PATH + imgId + "/thumb.jpg";
    }

    Job job(String imgId) {
        return jobs.get(imgId);
    }

    void shutdown() {
        worker.shutdownNow();
    }
}
