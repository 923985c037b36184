/*
 * Bundles three executors: a single-thread executor that runs disk tasks one at a time in
 * submission order, a three-thread pool for network work, and one that posts to the main looper.
 * The no-argument constructor is the only one that creates them, and mainThread() and
 * getMainThread() return the same instance.
 */
package art.color.planet.paint.app;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    private final Executor diskIO;
    private final Executor networkIO;
    private final Executor mainThread;

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    AppExecutors() {
       this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }


    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // Posting runs the task later even when called from the main thread, never inline.
            handler.post(command);
        }
    }
}
