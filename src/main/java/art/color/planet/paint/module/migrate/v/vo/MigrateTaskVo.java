/*
 * Progress snapshot for one migrate task, keyed by taskKey; PollingTaskMonitor collects these from
 * MigrateManager and passes them to onTasksUpdated.
 */
package art.color.planet.paint.module.migrate.v.vo;

import androidx.annotation.NonNull;

import art.color.planet.paint.gallery.sync.SyncStates;

public class MigrateTaskVo {
	public String taskKey;
	public float progress;
	public SyncStates.EventType state;

	public MigrateTaskVo(String taskKey, float progress, @NonNull SyncStates.EventType state) {
		this.taskKey = taskKey;
		this.progress = progress;
		this.state = state;
	}

	@Override
	public String toString() {
		return "RefreshFloatViewVo{" + "taskKey='" + taskKey + '\'' + ", progress=" + progress + ", state=" + state + '}';
	}
}
