package com.calvara.app.base.session;

/**
 * Tells its callback when the app moves to the foreground (a new session starts) and to the
 * background (the session ends), as GVSessionMgr counts and reports sessions.
 */
public class SessionObserver {

    private final SessionCallback callback;
    private boolean registered;

    /**
     * Registered with GVSessionMgr: each session start and end is also a move to the foreground
     * and to the background.
     */
    private final SessionCallback sessionCallback = new SessionCallback() {
        @Override
        public void onSessionStart(int sessionId) {
            callback.onMoveToForeground(1);
            callback.onSessionStart(sessionId);
        }

        @Override
        public void onSessionEnd(int sessionId) {
            callback.onMoveToBackground(0);
            callback.onSessionEnd(sessionId);
        }
    };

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
        if (!registered) {
            registered = true;
            GVSessionMgr.getInstance().addObserver(sessionCallback);
        }
    }

    public void unregister() {
        registered = false;
        GVSessionMgr.getInstance().removeObserver(sessionCallback);
    }
}
