package com.calvara.app.base.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its callback when the app moves to the foreground (a new session starts) and to the
 * background (the session ends). One set of activity lifecycle callbacks on the Application counts
 * the started activities for all observers; a move to the foreground is the count going from 0 to
 * 1, a move to the background the count going back to 0. A configuration change (rotation) does not
 * end the session. The number of sessions since install is kept in the default KeyValueStore.
 */
public class SessionObserver {

    private static final String KEY_SESSION_COUNT = "gv.app.session.total_session_count";

    private static final List<SessionObserver> observers = new CopyOnWriteArrayList<>();
    private static boolean installed;
    private static int startedActivities;
    private static boolean changingConfigurations;
    private static int sessionId;

    private final SessionCallback callback;

    public SessionObserver(SessionCallback callback) {
        this.callback = callback;
    }

    /**
     * Callbacks run on the main thread. Implement the pair you need.
     */
    public interface SessionCallback {
        /**
         * @param sessionId number of this session since install, starting at 1
         */
        default void onSessionStart(int sessionId) {
        }

        default void onSessionEnd(int sessionId) {
        }

        /**
         * @param activityCount number of started activities (1)
         */
        default void onMoveToForeground(int activityCount) {
        }

        /**
         * @param activityCount number of started activities (0)
         */
        default void onMoveToBackground(int activityCount) {
        }
    }

    public void start() {
        register();
    }

    public void stop() {
        unregister();
    }

    /**
     * Starts delivering callbacks; registering twice has no further effect.
     */
    public void register() {
        install();
        if (!observers.contains(this)) {
            observers.add(this);
        }
    }

    public void unregister() {
        observers.remove(this);
    }

    /**
     * Sessions since install, the current one included.
     */
    public static int getSessionCount() {
        return KeyValueStore.getDefault().getInt(KEY_SESSION_COUNT, 0);
    }

    private static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        AppContext.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private static void onForeground() {
        sessionId = getSessionCount() + 1;
        KeyValueStore.getDefault().putInt(KEY_SESSION_COUNT, sessionId);
        for (SessionObserver observer : observers) {
            observer.callback.onMoveToForeground(startedActivities);
            observer.callback.onSessionStart(sessionId);
        }
    }

    private static void onBackground() {
        for (SessionObserver observer : observers) {
            observer.callback.onMoveToBackground(startedActivities);
            observer.callback.onSessionEnd(sessionId);
        }
    }

    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            startedActivities++;
            if (startedActivities == 1 && !changingConfigurations) {
                onForeground();
            }
            changingConfigurations = false;
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // An activity started before the callbacks were installed is not counted.
            if (startedActivities == 0) {
                return;
            }
            startedActivities--;
            // An activity stopped for a configuration change is started again at once.
            changingConfigurations = activity.isChangingConfigurations();
            if (startedActivities == 0 && !changingConfigurations) {
                onBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };
}
