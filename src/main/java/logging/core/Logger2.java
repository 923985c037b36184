package logging.core;

import android.util.Log;

import java.util.Locale;

/**
 * Static log helper of the app and the framework; writes to logcat under the tag "Logger2" unless a
 * tag is given. Messages taking arguments are String.format patterns; without arguments the
 * message is written as is.
 */
public class Logger2 {

    private static final String TAG = "Logger2";

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.ENGLISH, msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Callers use both (tag, message) and (pattern, one String argument); a first argument holding
     * a '%' is taken as the pattern.
     */
    public static void log(String tag, String msg) {
        if (tag != null && tag.indexOf('%') >= 0) {
            Log.d(TAG, format(tag, msg));
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void logTagged(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logFormat(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void warn(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void error(Throwable t, String msg, Object... args) {
        Log.e(TAG, format(msg, args), t);
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }
}
