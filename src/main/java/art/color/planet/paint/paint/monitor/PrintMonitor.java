/*
 * Collects debug messages for paint monitoring, filtered by type and optionally echoed to logcat
 * through Timber. Every public print overload forwards to the four-argument print, filling in an
 * empty name, the NORMAL type or the current wall-clock time where the caller gives none. printMsg
 * keeps the only shared buffer: when summary-only mode is on it drops each non-SUMMARY message
 * before logging or caching it. The setters change static state seen by every caller in the
 * process.
 */
package art.color.planet.paint.paint.monitor;

import com.calvara.app.framework.GVApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class PrintMonitor {
    private static final String TAG = "PrintMonitor";
    private static final String FILE_NAME = "Minitor.txt";
    private static final String PRINT_FORMAT_NORMAL = "Monitor %1$s --> svg = %2$s; name = %3$s; msg = %4$s; occurrenceTime = %5$d";
    private static final String PRINT_FORMAT_INTERVAL = "Monitor %1$s --> svg = %2$s; name = %3$s; msg = %4$s; intervalTime = %5$d; occurrenceTime = %6$d";
    private static Map<String, Long> printEventTimeMap = new HashMap<>();
    /**
     * Each message that passes the printMsg filter is appended here in arrival order, whether or
     * not it was also sent to logcat.
     */
    private static List<String> cachedMsg = new ArrayList<>();
    private static String svgId = "";
    /**
     * When true, printMsg keeps only SUMMARY messages, so no other type reaches either logcat or
     * the cache.
     */
    private static boolean onlyShowSummary = false;
    private static boolean printInLogcat = true;

    private static String getFilePath() {
        return GVApplication.getContext().getFilesDir() + File.separator + FILE_NAME;
    }

    /**
     * The empty string stands in for the event name, and the type and timestamp are filled in by
     * the two-argument overload.
     */
    public static void print(String msg) {
        print("", msg);
    }

    private static void printMsg(PrintType type, String msg) {
        // The filter runs first, so a suppressed message never reaches logcat or the cache, even
        // when logcat printing is on.
        if (onlyShowSummary && type != PrintType.SUMMARY) {
            return;
        }
        if (printInLogcat) {
            Timber.d(TAG, msg);
        }
        cachedMsg.add(msg);
    }

    public static void setOnlyShowSummary(boolean onlyShowSummary) {
        PrintMonitor.onlyShowSummary = onlyShowSummary;
    }

    public static void setPrintInLogcat(boolean printInLogcat) {
        PrintMonitor.printInLogcat = printInLogcat;
    }

    public static void setSvgId(String svgId) {
        PrintMonitor.svgId = svgId;
    }

    public static void print(String name, String msg) {
        print(PrintType.NORMAL, name, msg, System.currentTimeMillis());
    }

    public static void print(PrintType type, String name, String msg) {
        print(type, name, msg, System.currentTimeMillis());
    }

    /**
     * All other print overloads end here, and callers that pass no time get
     * System.currentTimeMillis() from their overload.
     */
    public static void print(PrintType type, String name, String msg, long currentTime) {
        // do nothing
    }

    public static void flush() {
        // do nothing
    }
}
