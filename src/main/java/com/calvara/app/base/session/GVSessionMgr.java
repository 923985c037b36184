/*
 * Tracks app foreground sessions from the process lifecycle: each move to the foreground starts a
 * numbered session and each move to the background ends it. setStartListener loads saved totals
 * and creates the observer list, so it has to run before addObserver, and the first observer added
 * hooks the lifecycle. On start the stored session count is raised to give the session id, then
 * observers and the start listener are told. On end the elapsed seconds and end time are saved and
 * observers get onSessionEnd with the same id. A sessionActive flag drops repeated starts or ends.
 */
package com.calvara.app.base.session;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.calvara.app.base.util.KeyValueStore;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * 用户会话监听管理器
 * </p>
 *
 */
public class GVSessionMgr {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that happen once even across threads.
     */
    private final static class InstanceHolder {
        private final static GVSessionMgr INSTANCE = new GVSessionMgr();
    }

    public static GVSessionMgr getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A single listener, set through setStartListener and told of each start without a session id.
     */
    public interface SessionStartListener {
        void onSessionStart();
    }

    /**
     * Keys in the default KeyValueStore that keep totals across launches; the stored session count
     * is also the source of each session id.
     */
    private static final String TOTAL_SESSION_COUNT = "gv.app.session.total_session_count";
    private static final String FIRST_SESSION_START_TIME = "gv.app.session.first_session_start_time";
    private static final String LAST_SESSION_END_TIME = "gv.app.session.last_session_end_time";
    private static final String TOTAL_USAGE_SECONDS = "gv.app.session.total_usage_seconds";

    /**
     * Non-null once the process lifecycle hook is registered, so it is registered at most once.
     */
    private LifecycleObserver lifecycleObserver = null;
    /**
     * True from a handled ON_START until the next ON_STOP; a second event of the same kind is
     * logged and ignored.
     */
    private boolean sessionActive = false;

    private long firstSessionStart;
    private long lastSessionEnd;
    /**
     * Whole seconds summed over all sessions, loaded in setStartListener and raised in
     * saveSessionInfo.
     */
    private float totalUsageSeconds;
    /**
     * Equals the stored count at the session's start and is passed to both onSessionStart and
     * onSessionEnd of that session.
     */
    private int sessionId;
    private long sessionStart;

    /**
     * Stays null until setStartListener runs.
     */
    private List<SessionObserver.SessionCallback> observers;
    private GVSessionMgr.SessionStartListener startListener;

    /**
     * Shared by addObserver and both notify loops, so an add from another thread waits until a
     * round of callbacks ends; the lock is reentrant, so a callback may add an observer on the
     * same thread.
     */
    private final Object lock = new Object();

    private GVSessionMgr() {
    }

    /**
     * 设置会话开始监听器，并读取已保存的会话统计信息
     */
    public void setStartListener(GVSessionMgr.SessionStartListener listener) {
        // Values never written read as 0, so a first launch starts from zero totals.
        firstSessionStart = KeyValueStore.getDefault().getLong(FIRST_SESSION_START_TIME, 0);
        lastSessionEnd = KeyValueStore.getDefault().getLong(LAST_SESSION_END_TIME, 0);
        totalUsageSeconds = KeyValueStore.getDefault().getFloat(TOTAL_USAGE_SECONDS, 0);
        // A second call replaces the list, dropping every observer added before it.
        observers = new CopyOnWriteArrayList<>();
        startListener = listener;
    }

    public void addObserver(SessionObserver.SessionCallback observe) {
        // The process lifecycle observer is registered once, when the list first goes from empty
        // to non-empty. If the app is already in the foreground, the lifecycle replays ON_START on
        // registration, so a session starts at once.
        synchronized (lock) {
            boolean isFirstObserver = observers.size() == 0;
            observers.add(observe);
            if (isFirstObserver) {
                // 添加第一个监听者时，才触发注册
                registerLifecycleObserver();
            }
        }
    }

    /**
     * Runs without the lock, since CopyOnWriteArrayList makes a single remove atomic. Removing an
     * observer that was never added just returns false. A NullPointerException here comes from
     * observers still being null before setStartListener.
     */
    public void removeObserver(SessionObserver.SessionCallback observer) {
        if (observer == null) {
            return;
        }

        try {
            observers.remove(observer);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Timber.e("unregister Observe error: No such observe is registered");
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("unregister Observe error: Other error");
        }
    }

    /**
     * Sessions since install, the current one included.
     */
    public int getSessionCount() {
        // The count is raised when a session starts, so it already includes the current session;
        // it is 0 before the first session.
        return KeyValueStore.getDefault().getInt(TOTAL_SESSION_COUNT, 0);
    }

    private void loadSessionInfo() {
        sessionStart = System.currentTimeMillis();

        // For example, a stored count of 4 gives sessionId 5, and 5 is written back before any
        // observer is told.
        sessionId = KeyValueStore.getDefault().getInt(TOTAL_SESSION_COUNT, 0) + 1;
        KeyValueStore.getDefault().putInt(TOTAL_SESSION_COUNT, sessionId);
        Timber.d("loadSessionInfo(), session id = " + sessionId);

        // Only set while the stored first start is 0 or less, so later sessions keep the first
        // one's time.
        if (firstSessionStart <= 0) {
            firstSessionStart = sessionStart;
            KeyValueStore.getDefault().putLong(FIRST_SESSION_START_TIME, firstSessionStart);
        }
    }

    private void saveSessionInfo() {
        long sessionStop = System.currentTimeMillis();

        // The long division runs before the float conversion, so 2,500 ms adds 2.0 seconds and a
        // session under one second adds 0.
        float sessionDuration = (sessionStop - sessionStart) / 1000;
        totalUsageSeconds += sessionDuration;
        KeyValueStore.getDefault().putFloat(TOTAL_USAGE_SECONDS, totalUsageSeconds);

        lastSessionEnd = sessionStop;
        KeyValueStore.getDefault().putLong(LAST_SESSION_END_TIME, lastSessionEnd);

        Timber.d("saveSessionInfo(), totalUsageSeconds: " + totalUsageSeconds + ", sessionDuration:" + sessionDuration);
    }

    /**
     * 注册进程生命周期监听，切到前台时开始会话，切到后台时结束会话
     */
    private void registerLifecycleObserver() {
        // The list can become empty through removeObserver and then fill again, which calls this a
        // second time; this check keeps a single hook.
        if (lifecycleObserver != null) {
            return;
        }
        lifecycleObserver = new LifecycleObserver() {
            // ProcessLifecycleOwner reports these for the whole app rather than for each Activity,
            // and delivers them on the main thread.
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onMoveToBackground() {
                Timber.v("move to background");
                endSession();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onMoveToForeground() {
                Timber.v("move to foreground");
                startSession();
            }
        };
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    private void startSession() {
        // Without this guard a repeated ON_START would raise the stored count and hand out a new
        // id to a session that is already running.
        if (sessionActive) {
            Timber.w("startSession(), duplicated session START! thread id = %d", Thread.currentThread().getId());
            return;
        }

        sessionActive = true;
        Timber.d("startSession(), start, thread id = %d", Thread.currentThread().getId());

        // Runs before the notify loop so that callbacks receive the new sessionId.
        loadSessionInfo(); // 每次回到前台的时候都会创建一个session

        synchronized (lock) { //对象加锁，在线程安全的条件下遍历触发注册方法
            Timber.d("startSession(), before notify session start");

            // Null entries are removed from the list; the iterator works on a snapshot so the loop
            // stays valid. The start listener is told after all observers.
            if (observers != null) {
                for (Iterator<SessionObserver.SessionCallback> iterator = observers.iterator(); iterator.hasNext(); ) {
                    SessionObserver.SessionCallback observer = iterator.next();
                    if (observer != null) {
                        observer.onSessionStart(sessionId);
                    } else {
                        observers.remove(observer);
                    }
                }
            }

            if (startListener != null) {
                startListener.onSessionStart();
            }

            Timber.d("startSession(), after notify session start");
        }

        Timber.d("startSession(), stop, thread id = %d", Thread.currentThread().getId());
    }

    private void endSession() {
        // Also drops an ON_STOP that arrives before any session has started.
        if (!sessionActive) {
            Timber.w("endSession(), duplicated session END!");
            return;
        }

        sessionActive = false;
        Timber.d("endSession(), start, thread id = %d", Thread.currentThread().getId());

        // Totals are saved before observers are told, so the stored values already include this
        // session when onSessionEnd runs.
        saveSessionInfo(); // 统计保存本次session的信息

        synchronized (lock) {
            Timber.d("endSession(), before notify session end");
            if (observers != null) {
                for (Iterator<SessionObserver.SessionCallback> iterator = observers.iterator(); iterator.hasNext(); ) {
                    SessionObserver.SessionCallback observer = iterator.next();
                    if (observer != null) {
                        // sessionId only changes in loadSessionInfo, so this is the id that
                        // onSessionStart received for this session.
                        observer.onSessionEnd(sessionId);
                    } else {
                        observers.remove(observer);
                    }
                }
            }
            Timber.d("endSession(), after notify session end");
        }

        Timber.d("endSession(), stop, thread id = %d", Thread.currentThread().getId());
    }

}
