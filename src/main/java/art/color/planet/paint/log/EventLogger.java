/*
 * Static logging entry points that share state across callers; logEvent stamps the current
 * wall-clock time and forwards to logEventAt, and setScreen records the current screen name.
 */
package art.color.planet.paint.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventLogger {

    private static Map<String, Long> eventTimes = new HashMap<>();
    private static List<String> eventList = new ArrayList<>();
    private static String screen = "";
    private static boolean paused = false;
    private static boolean enabled = true;

    public static void logEvent(LogPhase phase, String tag, String subtag) {
        logEventAt(phase, tag, subtag, System.currentTimeMillis());
    }

    public static void logEventAt(LogPhase phase, String tag, String subtag, long time) {
    }

    public static void setScreen(String name) {
        screen = name;
    }

    public static void flush() {
    }
}
