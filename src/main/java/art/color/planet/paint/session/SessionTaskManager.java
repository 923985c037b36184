/*
 * Queues session tasks and runs them one at a time on a dedicated handler thread. Submission hops
 * onto the disk IO executor, drops a task whose type is already queued, and restarts an 800 ms
 * delay, so a burst of submissions collapses into one run after it settles. Each run takes the
 * head task, but while onTaskStarted has been signaled without a matching onTaskFinished it puts
 * the task back and waits another 800 ms. The queue and the running flag are shared by the
 * executor, the handler thread and outside callers.
 */
package art.color.planet.paint.session;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import art.color.planet.paint.app.OilApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class SessionTaskManager {
    /**
     * Synchronized list, because the executor thread adds tasks while the handler thread removes
     * them.
     */
    private final List<SimpleSessionTask> taskQueue = Collections.synchronizedList(new LinkedList<>());
    private final Executor addTaskEngin = OilApplication.getAppExecutors().diskIO();
    private final Handler runTaskHandler;
    private final TaskRunnable taskRunable;
    /**
     * Volatile because callers set it from other threads while the handler thread reads it.
     */
    private volatile boolean isTaskRunning;

    private SessionTaskManager() {
        isTaskRunning = false;
        HandlerThread handlerThread = new HandlerThread("RunSessionTask");
        handlerThread.start();
        runTaskHandler = new Handler(handlerThread.getLooper());
        taskRunable = new TaskRunnable();
    }

    /**
     * Holder idiom: the instance and its thread are created on the first getInstance call, and
     * class loading makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final SessionTaskManager instance = new SessionTaskManager();
    }

    protected static SessionTaskManager getInstance() {
        return SingletonHolder.instance;
    }

    public static void runSessionTask(@NonNull SimpleSessionTask task) {
        getInstance().addSessionTask(task);
    }

    private void addSessionTask(@NonNull SimpleSessionTask task) {
        addTaskEngin.execute(new Runnable() {
            @Override
            public void run() {
                // A task whose type is already queued is not queued again.
                if (!canMergeSessionTasks(task)) {
                    taskQueue.add(task);
                }
                // Removing before posting keeps a single pending run; for example, tasks submitted
                // at 0 ms and 500 ms lead to one run near 1300 ms.
                runTaskHandler.removeCallbacks(taskRunable);
                runTaskHandler.postDelayed(taskRunable, 800L);
            }
        });
    }

    private boolean canMergeSessionTasks(@NonNull SimpleSessionTask task) {
        // Iterating a synchronized list needs a lock on the list itself, or a concurrent add could
        // throw ConcurrentModificationException.
        synchronized (taskQueue) {
            for (SimpleSessionTask t : taskQueue) {
                if (t.taskType == task.taskType) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setTaskRunning(boolean taskRunning) {
        isTaskRunning = taskRunning;
    }

    class TaskRunnable implements Runnable {
        @Override
        public void run() {
            if (taskQueue.isEmpty()) {
                return;
            }
            // Each posted run takes only the head task; the runnable is posted again while tasks
            // remain queued.
            SimpleSessionTask task = taskQueue.remove(0);
            if (task != null) {
                if (isTaskRunning) {
                    // Keep the task queued and retry later.
                    taskQueue.add(0, task);
                    runTaskHandler.removeCallbacks(taskRunable);
                    runTaskHandler.postDelayed(taskRunable, 800L);
                } else {
                    task.runTask();
                    if (!taskQueue.isEmpty()) {
                        runTaskHandler.removeCallbacks(taskRunable);
                        runTaskHandler.postDelayed(taskRunable, 800L);
                    }
                }
            }
        }
    }

    public static void onTaskStarted() {
        SessionTaskManager.getInstance().setTaskRunning(true);
    }

    public static void onTaskFinished() {
        SessionTaskManager.getInstance().setTaskRunning(false);
    }

    private void release() {
        if (taskQueue != null) {
            taskQueue.clear();
        }
        runTaskHandler.getLooper().quitSafely();
        runTaskHandler.removeCallbacksAndMessages(null);
    }

    public static void releaseTaskManager() {
        getInstance().release();
    }
}
