package com.calvara.app.tracking.lifecycle;

import android.content.Context;

import com.calvara.app.base.session.SessionObserver;
import com.calvara.app.tracking.AnalyticsTracker;

/**
 * Starts the tracker's session when the app moves to the foreground and ends it when the app moves
 * to the background, as SessionObserver reports them (a configuration change does not end it).
 */
public class LifecycleCallback {

    private final SessionObserver observer = new SessionObserver(new SessionObserver.SessionCallback() {
        @Override
        public void onMoveToForeground(int activityCount) {
            AnalyticsTracker.getInstance().startSession();
        }

        @Override
        public void onMoveToBackground(int activityCount) {
            AnalyticsTracker.getInstance().endSession();
        }
    });

    public LifecycleCallback(Context context) {
    }

    /**
     * Starts following the app's foreground and background moves.
     */
    public void register() {
        observer.register();
    }
}
