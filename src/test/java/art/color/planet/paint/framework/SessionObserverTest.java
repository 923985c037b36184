package art.color.planet.paint.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calvara.app.base.session.SessionObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A session lasts from the first started activity of the process to the last stopped one; a
 * rotation or a move from one activity to the next does not end it. Sessions are counted since
 * install.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionObserverTest {

    @Test
    public void sessionRunsFromFirstStartedToLastStoppedActivity() {
        newProcess();
        int before = SessionObserver.getSessionCount();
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

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.recreate();
        assertEquals(2, events.size());

        second.pause().stop();
        assertEquals(List.of("foreground 1", "start " + (before + 1), "background 0", "end " + (before + 1)), events);

        first.start();
        assertEquals("start " + (before + 2), events.get(events.size() - 1));
        assertEquals(before + 2, SessionObserver.getSessionCount());
    }

    /**
     * Robolectric keeps static fields from test to test, while each test has a new application. A
     * new process has no activity started and its callbacks not yet on the application.
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(SessionObserver.class, "installed", false);
        ReflectionHelpers.setStaticField(SessionObserver.class, "startedActivities", 0);
        ReflectionHelpers.setStaticField(SessionObserver.class, "changingConfigurations", false);
        ReflectionHelpers.<List<?>>getStaticField(SessionObserver.class, "observers").clear();
    }
}
