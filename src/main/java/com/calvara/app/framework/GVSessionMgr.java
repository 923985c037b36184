/*
 * Tracks foreground sessions for the whole process and passes each session's start and end to
 * registered observers. The lazily created singleton first loads persisted usage totals. The first
 * addObserver call then hooks a process lifecycle observer, whose start and stop events drive
 * startSession2 and endSession2. A session start bumps the persisted session count, records the
 * first start time and triggers clock sync, config update, analytics and the second-day check
 * before notifying observers. A session end adds the elapsed whole seconds to total usage and
 * stores the end time. The sessionStarted flag pairs the two, so a repeated start or end is only
 * logged.
 */
package com.calvara.app.framework;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.calvara.app.framework.network.NetworkHelper;

import logging.base.Logger;

import sdk.core.base.analytics.Analytics;
import sdk.core.base.config.ConfigUpdater;
import sdk.core.base.util.GVPreferences;
import sdk.core.base.util.ServerClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GVSessionMgr {
    private static volatile GVSessionMgr instance = null;
    /**
     * Zero means no session start has been recorded yet; loadSessionInfo2 fills it once and
     * persists it.
     */
    private long firstSessionStartTime = 0;
    /**
     * Running ordinal of the current session, taken from the persisted total session count; the
     * same value is given to observers at start and end.
     */
    private int sessionId;
    private long sessionStartTime;
    /**
     * Accumulated foreground time in whole seconds, reloaded from preferences and written back
     * after every session end.
     */
    private float totalUsageSeconds;
    /**
     * Guards start and end so they strictly alternate; a start while true or an end while false
     * does nothing but warn.
     */
    private boolean sessionStarted = false;
    /**
     * Used only as the monitor for the observer notification loops.
     */
    private final Boolean observerLock = true;
    private List<GVSession.Observer> observers;
    /**
     * Null until registerLifecycleObserver runs; addObserver checks it.
     */
    private LifecycleObserver lifecycleObserver = null;

    /**
     * The whole method is synchronized, so concurrent first calls still create exactly one
     * instance.
     */
    public static synchronized GVSessionMgr getInstance() {
        if (null == instance) {
            instance = new GVSessionMgr(GVApplication.getContext());
        }

        return instance;
    }

    /**
     * Missing keys fall back to the fields' initial values, so a fresh install starts with zero
     * first-start time and zero usage.
     */
    private GVSessionMgr(Context context) {
        long lastSessionEndTime = GVPreferences.getInstance().getLong("gv.app.session.last_session_end_time", 0L);
        this.firstSessionStartTime = GVPreferences.getInstance().getLong("gv.app.session.first_session_start_time", this.firstSessionStartTime);
        this.totalUsageSeconds = GVPreferences.getInstance().getFloat("gv.app.session.total_usage_seconds", this.totalUsageSeconds);
        this.observers = new ArrayList();
    }

    /**
     * The count is read, incremented and written back before the session proceeds. On a first run
     * the stored count 0 gives sessionId 1, which is persisted as the new total.
     */
    private void loadSessionInfo2() {
        this.sessionStartTime = System.currentTimeMillis();
        int newSessionId = GVPreferences.getInstance().getInt("gv.app.session.total_session_count", 0) + 1;
        this.sessionId = newSessionId;
        GVPreferences.getInstance().putInt("gv.app.session.total_session_count", newSessionId);
        Logger.debug("loadSessionInfo(), session id = " + this.sessionId);
        // Only runs while no first start time is stored, so the value from the very first session
        // is kept forever.
        if (0 >= this.firstSessionStartTime) {
            this.firstSessionStartTime = this.sessionStartTime;
            GVPreferences.getInstance().putLong("gv.app.session.first_session_start_time", this.firstSessionStartTime);
        }

    }

    /**
     * Elapsed time is truncated to whole seconds by integer division before the float conversion.
     * For example, 2,999 ms adds 2.0, not 2.999.
     */
    private void saveSessionInfo2() {
        long sessionEndTime = System.currentTimeMillis();
        float sessionDuration = (float) ((sessionEndTime - this.sessionStartTime) / 1000L);
        this.totalUsageSeconds += sessionDuration;
        GVPreferences.getInstance().putFloat("gv.app.session.total_usage_seconds", this.totalUsageSeconds);
        GVPreferences.getInstance().putLong("gv.app.session.last_session_end_time", sessionEndTime);
        Logger.debug("saveSessionInfo(), totalUsageSeconds: " + this.totalUsageSeconds + ", sessionDuration:" + sessionDuration);
    }

    /**
     * Uses a stored local-midnight timestamp to log a second-day event at most once. With no key
     * yet, today's midnight is stored, but only if the first-launch version code matches the
     * current one; otherwise 0 is stored, which disables the check. Later, a stored 0 returns at
     * once. Less than one day past the stored midnight means the same day and keeps waiting. One
     * to two days logs the event; either of those two outcomes clears the key to 0. For example,
     * stored day D and opened on D+1 gives a delta of exactly 86,400,000, so it logs; opened first
     * on D+3, nothing is logged and the key is still cleared.
     */
    private void checkSecondDayOpen() {
        long secondDayTimestamp;
        Calendar cal;
        long timeInMillis;
        long deltaTime = 0;
        if (GVPreferences.getInstance().contains("log_second_day_open")) {
            secondDayTimestamp = GVPreferences.getInstance().getLong("log_second_day_open", 0L);
            if (secondDayTimestamp == 0) {
                return;
            }

            // Truncates the current time to local midnight today, so the delta is counted in whole
            // calendar days.
            cal = Calendar.getInstance();
            cal.set(14, 0);
            cal.set(13, 0);
            cal.set(12, 0);
            cal.set(11, 0);
            timeInMillis = cal.getTimeInMillis();
            deltaTime = timeInMillis - secondDayTimestamp;
            long oneDay = 86400000L;
            if (deltaTime < oneDay) {
                return;
            }

            if (deltaTime < 2L * oneDay) {
                Analytics.logEvent("2nd_day_open");
                Analytics.logEventWithParams("2nd_day_open", new String[0]);
            }

            GVPreferences.getInstance().putLong("log_second_day_open", 0L);
        } else {
            long today;
            if (GVApplication.getFirstLaunchInfo().getVersionCode() == GVApplication.getCurrentLaunchInfo().getVersionCode()) {
                cal = Calendar.getInstance();
                cal.set(14, 0);
                cal.set(13, 0);
                cal.set(12, 0);
                cal.set(11, 0);
                today = cal.getTimeInMillis();
                GVPreferences.getInstance().putLong("log_second_day_open", today);
            } else {
                GVPreferences.getInstance().putLong("log_second_day_open", 0L);
            }
        }

    }

    /**
     * Session info is loaded before anything else so the incremented sessionId is already in place
     * when observers are notified.
     */
    private void startSession2() {
        if (this.sessionStarted) {
            Logger.warn("startSession(), duplicated session START! thread id = %d", Thread.currentThread().getId());
        } else {
            this.sessionStarted = true;
            Logger.debug("startSession(), start, thread id = %d", Thread.currentThread().getId());
            this.loadSessionInfo2();
            ServerClock.sync();
            ConfigUpdater.getInstance().update();
            Analytics.logAppEvent("App_Opened");
            this.checkSecondDayOpen();
            NetworkHelper.onSessionStart();
            // Null entries found while notifying are dropped through the iterator, so later
            // notifications skip them.
            synchronized (this.observerLock) {
                if (this.observerLock) {
                    Logger.debug("startSession(), before notify session start");
                    if (this.observers != null) {
                        Iterator iterator_ = this.observers.iterator();

                        while (iterator_.hasNext()) {
                            GVSession.Observer observer_ = (GVSession.Observer) iterator_.next();
                            if (observer_ != null) {
                                observer_.onSessionStart(this.sessionId);
                            } else {
                                iterator_.remove();
                            }
                        }
                    }

                    Logger.debug("startSession(), after notify session start");
                }
            }

            Logger.debug("startSession(), stop, thread id = %d", Thread.currentThread().getId());
        }

    }

    /**
     * Session totals are saved before the flag is cleared. Observers receive the same sessionId
     * that was given at start.
     */
    private void endSession2() {
        if (!this.sessionStarted) {
            Logger.warn("endSession(), duplicated session END!");
        } else {
            Logger.debug("endSession(), start, thread id = %d", Thread.currentThread().getId());
            this.saveSessionInfo2();
            this.sessionStarted = false;
            synchronized (this.observerLock) {
                if (this.observerLock) {
                    Logger.debug("endSession(), before notify session end");
                    if (this.observers != null) {
                        Iterator iterator_ = this.observers.iterator();

                        while (iterator_.hasNext()) {
                            GVSession.Observer observer_ = (GVSession.Observer) iterator_.next();
                            if (observer_ != null) {
                                observer_.onSessionEnd(this.sessionId);
                            } else {
                                iterator_.remove();
                            }
                        }
                    }

                    Logger.debug("endSession(), after notify session end");
                }
            }

            Logger.debug("endSession(), stop, thread id = %d", Thread.currentThread().getId());
        }

    }

    /**
     * Each call adds a new lifecycle observer. addObserver calls it only when the list was empty
     * before the add and no lifecycle observer is registered yet.
     */
    public void registerLifecycleObserver() {
        this.lifecycleObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onMoveToForeground() {
                Logger.info("move to foreground");
                GVSessionMgr.this.startSession2();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onMoveToBackground() {
                Logger.info("move to background");
                GVSessionMgr.this.endSession2();
            }
        };
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this.lifecycleObserver);
    }

    public void addObserver(GVSession.Observer observer) {
        // Evaluated before the add, so only an add into an empty list with no lifecycle observer
        // yet triggers registration.
        boolean needRegisterLifecycleObserver = 0 == this.observers.size() && null == this.lifecycleObserver;
        this.observers.add(observer);
        if (needRegisterLifecycleObserver) {
            this.registerLifecycleObserver();
        }

    }

    /**
     * A null argument is ignored, and any exception during removal is logged rather than rethrown.
     */
    public void removeObserver(GVSession.Observer observer) {
        try {
            if (null != observer) {
                this.observers.remove(observer);
            }

            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error("unregister Observe error: No such observe is registered");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("unregister Observe error: Other error");
        }

    }
}
