/*
 * Base for queued tasks: the type decides merging in the manager's queue, and runTask runs on the
 * manager's handler thread.
 */
package art.color.planet.paint.session;

public abstract class SimpleSessionTask {
    public enum TaskType {
        UPLOADUSERITEMS,
        FETCHUSERITEMS
    }

    protected TaskType taskType;

    protected SimpleSessionTask(TaskType taskType) {
        this.taskType = taskType;
    }

    protected abstract void runTask();
}
