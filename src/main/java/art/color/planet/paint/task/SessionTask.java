/*
 * Base for queued jobs: subclasses implement execute, and owner lets TaskManager dedupe pending
 * jobs by type.
 */
package art.color.planet.paint.task;

public abstract class SessionTask {

    public enum TaskType {
        UPLOADUSERITEMS, FETCHUSERITEMS
    }

    protected TaskType owner;

    protected abstract void execute();

    protected SessionTask(TaskType owner) {
        this.owner = owner;
    }

}
