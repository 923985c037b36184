/*
 * Polls the progress of a changing set of task keys every 300 ms on a Timer thread. Each run looks
 * up every key through MigrateManager and passes the non-null results to the subclass's
 * onTasksUpdated. When the set is empty, the timer thread waits on the set's monitor until addKeys
 * notifies it. Calls to start after the first return early.
 */
package art.color.planet.paint.module.migrate.v;

import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.module.migrate.v.vo.MigrateTaskVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基于Timer的轮询监测任务实现
 */
public abstract class PollingTaskMonitor {
	private boolean started = false;

	private TimerTask pollTask;

	private Timer timer = new Timer();

	/**
	 * Shared by callers and the timer thread, and its own monitor is also the wait/notify lock
	 * used while the set is empty.
	 */
	private final Set<String> keys = Collections.synchronizedSet(new HashSet<>(8));

	private void cancelPoll() {
		if (this.pollTask == null) {
			return;
		}
		this.pollTask.cancel();
		this.pollTask = null;
	}

	public void addKeys(String... key) {
		if (key == null || key.length == 0) {
			return;
		}
		this.keys.addAll(Arrays.asList(key));
		// Wakes the poll task if it is blocked waiting for the first key.
		synchronized (this.keys) {
			this.keys.notifyAll();
		}
	}

	/**
	 * 任务进度Vo更新了
	 */
	protected abstract void onTasksUpdated(Set<MigrateTaskVo> newBeans);

	public void start() {
		if (this.started) {
			return;
		}
		this.started = true;
		cancelPoll();
		this.pollTask = new TimerTask() {
			@Override
			public void run() {
				// Iterating a synchronizedSet requires holding its lock, and the wait call needs
				// the same monitor.
				synchronized (keys) {
					try {
						if (keys.isEmpty()) {
							keys.wait();
						}
						Set<MigrateTaskVo> newBeans = new HashSet<>(keys.size());
						synchronized (keys) {
							for (String key : keys) {
								MigrateTaskVo bean = MigrateManager.getInstance().getProgressTask(key);
								if (bean == null) {
									continue;
								}
								newBeans.add(bean);
							}
						}
						onTasksUpdated(newBeans);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		};
		timer.purge();
		// Runs at once, then repeats with a 300 ms fixed delay between runs.
		this.timer.schedule(pollTask, 0, 300);
	}

	public void removeKeys(String... key) {
		if (key == null || key.length == 0) {
			return;
		}
		this.keys.removeAll(Arrays.asList(key));
	}
}
