/*
 * Polls migration progress on a Timer thread every 300 ms for a set of task keys and hands the
 * results to a subclass. Keys are added and removed from any thread. Adding a key wakes the timer
 * thread, which blocks while the set is empty. Each tick reads every key through
 * MigrateProgressManager.readProgress, drops null results and passes the rest to
 * handlerRefreshVos. beginLoopReadProgress schedules polling once; release cancels the task and
 * the timer and wakes a waiting thread.
 */
package art.color.planet.paint.module.migrate.v;

import art.color.planet.paint.module.migrate.MigrateProgressManager;
import art.color.planet.paint.module.migrate.v.vo.RefreshFloatViewVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class RefreshFloatVHelper {
    /**
     * Guards against scheduling a second task; only release resets it.
     */
    private boolean isReading = false;
    private Timer timer = new Timer();
    private TimerTask readProgressTask;
    /**
     * The set's own methods lock on the set, and the task holds that lock through a whole pass, so
     * adds and removes wait for the pass to end.
     */
    private final Set<String> refreshTaskSet = Collections.synchronizedSet(new HashSet<>(8));

    private void stopLoopReadProgress() {
        if (readProgressTask == null) {
            return;
        }
        readProgressTask.cancel();
        readProgressTask = null;
    }

    public void addTimerRefreshTaskKey(String... key) {
        if(key == null || key.length == 0)
            return;
        // notifyAll wakes the timer thread if it is waiting on an empty set.
        refreshTaskSet.addAll(Arrays.asList(key));
        synchronized (refreshTaskSet){
            refreshTaskSet.notifyAll();
        }
    }

    public void beginLoopReadProgress() {
        if (isReading) {
            return;
        }
        isReading = true;
        stopLoopReadProgress();
        readProgressTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (refreshTaskSet) {
                    try {
                        // With no keys the timer thread blocks here until a key is added or release
                        // is called; wait releases the lock so adds can go through.
                        if (refreshTaskSet.isEmpty()) {
                            refreshTaskSet.wait();
                            // Still empty after waking means release woke it or the keys were
                            // removed again; the tick ends without calling the subclass.
                            if (refreshTaskSet.isEmpty()) {
                                return;
                            }
                        }
                        Set<RefreshFloatViewVo> refreshVos = new HashSet<>(refreshTaskSet.size());

                        synchronized (refreshTaskSet) {
                            Iterator<String> it = refreshTaskSet.iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                RefreshFloatViewVo refreshVo = MigrateProgressManager.getInstance().readProgress(key);
                                if (refreshVo != null)
                                    refreshVos.add(refreshVo);
                            }
                        }
                        // Also called with an empty set when every read returned null.
                        handlerRefreshVos(refreshVos);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        timer.purge();
        // The first run is immediate, then runs follow every 300 ms; a tick blocked in wait delays
        // later ones, since a Timer runs tasks on a single thread.
        timer.schedule(readProgressTask, 0, 300);
    }

    public void release(){
        stopLoopReadProgress();
        isReading = false;
        if(timer != null){
            timer.cancel();
        }
        synchronized (refreshTaskSet){
            refreshTaskSet.notifyAll();
        }
    }

    /**
     * Removal does not notify; keys removed here are not read from the next tick on.
     */
    public void removeTimerRefreshKey(String... key) {
        if(key == null || key.length == 0)
            return;
        refreshTaskSet.removeAll(Arrays.asList(key));
    }

    /**
     * Runs on the Timer thread with the set's lock held, so an add from another thread waits until
     * it returns.
     */
    protected abstract void handlerRefreshVos(Set<RefreshFloatViewVo> vos);
}
