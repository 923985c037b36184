package art.color.planet.paint.utils.task;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs submitted tasks on a fixed number of threads. Pending tasks run newest first, so the latest
 * request is served before older ones still waiting.
 */
public class TaskQueue {

    private final ThreadPoolExecutor executor;

    public TaskQueue(int threads) {
        executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable runnable) {
                        return offerFirst(runnable);
                    }
                });
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }

    /**
     * A task that can be told not to run or report any more.
     */
    public interface Cancelable {
        void cancel();
    }
}
