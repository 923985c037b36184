/*
 * Serial background queue for session tasks. submit hands the task to the disk-IO executor, which
 * skips it if a task with the same owner is pending, appends it otherwise, and schedules one
 * dispatch 800 ms later on a dedicated handler thread. Each dispatch runs one task and schedules
 * the next. While paused, the head task is put back and retried every 800 ms.
 */
package art.color.planet.paint.task;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import art.color.planet.paint.app.OilApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskManager {

    private final List<SessionTask> pendingTasks = Collections.synchronizedList(new LinkedList<>());
    private final Executor executor = OilApplication.getExecutors().diskIO();
    private final Handler handler;

    private volatile boolean paused = false;

    private final DispatchRunner dispatchRunner;

    /**
     * Runs on the handler thread, so tasks execute one at a time. For example, two tasks with
     * different owners submitted together start 800 ms after the last submit and 800 ms after the
     * first one finishes.
     */
    class DispatchRunner implements Runnable {
        @Override
        public void run() {
            if (pendingTasks.isEmpty()) {
                return;
            }
            SessionTask task = pendingTasks.remove(0);
            if (task != null) {
                if (paused) {
                    // keep the task queued and retry later while paused
                    pendingTasks.add(0, task);
                    // Removing before posting keeps at most one dispatch scheduled. resume only
                    // clears the flag, and this retry loop is what picks the work up again.
                    handler.removeCallbacks(dispatchRunner);
                    handler.postDelayed(dispatchRunner, 800);
                } else {
                    task.execute();
                    if (!pendingTasks.isEmpty()) {
                        handler.removeCallbacks(dispatchRunner);
                        handler.postDelayed(dispatchRunner, 800);
                    }
                }
            }
        }
    }

    private void enqueue(@NonNull final SessionTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!containsTask(task)) {
                    pendingTasks.add(task);
                }
                // Rescheduling even when the task was skipped as a duplicate pushes the next
                // dispatch back, so a burst of submits waits 800 ms after the last one.
                handler.removeCallbacks(dispatchRunner);
                handler.postDelayed(dispatchRunner, 800);
            }
        });
    }

    /**
     * 只会同时存在一个同种task处于pending状态
     */
    private boolean containsTask(@NonNull SessionTask task) {
        // Locks the synchronized list itself, because iteration is not covered by its per-call
        // locking.
        synchronized (pendingTasks) {
            for (SessionTask t : pendingTasks) {
                if (t.owner == task.owner)
                    return true;
            }
        }
        return false;
    }

    protected static TaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void resume() {
        getInstance().setPaused(false);
    }

    public static void pause() {
        getInstance().setPaused(true);
    }

    public static void submit(@NonNull final SessionTask task) {
        getInstance().enqueue(task);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private TaskManager() {
        HandlerThread handlerThread = new HandlerThread("RunSessionTask");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        dispatchRunner = new DispatchRunner();
    }

    /**
     * Holder idiom: the instance and its handler thread are created on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final TaskManager INSTANCE = new TaskManager();
    }

}
