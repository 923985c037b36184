package art.color.planet.paint.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import art.color.planet.paint.AndroidHost;

import com.calvara.app.base.session.SessionObserver;
import com.calvara.app.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A session lasts from the first started activity of the process to the last stopped one; a
 * rotation or a move from one activity to the next does not end it. GVSessionMgr counts sessions
 * since install, and SessionObserver hands its starts and ends on as moves to the foreground and
 * to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionObserverTest {

    @Test
    public void sessionRunsFromFirstStartedToLastStoppedActivity() throws Exception {
        AndroidHost.createManifestProviders();
        int before = AppContext.getInstance().getSessionCount();
        List<String> events = new ArrayList<>();
        new SessionObserver(new SessionObserver.SessionCallback() {
            @Override
            public void onSessionStart(int sessionId) {
                events.add("start " + sessionId);
            }

            @Override
            public void onSessionEnd(int sessionId) {
                events.add("end " + sessionId);
            }

            @Override
            public void onMoveToForeground(int activityCount) {
                events.add("foreground " + activityCount);
            }

            @Override
            public void onMoveToBackground(int activityCount) {
                events.add("background " + activityCount);
            }
        }).register();

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("foreground 1", "start " + (before + 1)), events);
        assertEquals(before + 1, AppContext.getInstance().getSessionCount());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.recreate();
        AndroidHost.runMainLooper(1000);
        assertEquals(2, events.size());

        // The process moves to the background a short while after its last activity has paused.
        second.pause().stop();
        AndroidHost.runMainLooper(1000);
        assertEquals(List.of("foreground 1", "start " + (before + 1), "background 0", "end " + (before + 1)), events);

        first.start();
        assertEquals("start " + (before + 2), events.get(events.size() - 1));
        assertEquals(before + 2, AppContext.getInstance().getSessionCount());
    }
}
