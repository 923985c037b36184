/*
 * Time unit constants plus helpers that format an epoch-millisecond value with a pattern and
 * locale, and that build a zero-padded year-month-day string.
 */
package art.color.planet.paint.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final long MILLISECONDS_PER_DAY = 86400000;

    public static final long MILLISECONDS_PER_HOUR = 3600000;
    public static final long MILLISECONDS_PER_MINUTE = 60000;

    public static final int MILLISECONDS_PER_SECOND = 1000;

    public static final long SECONDS_PER_DAY = 86400;

    public static final int SECONDS_PER_HOUR = 3600;

    public static final int SECONDS_PER_MINUTE = 60;

    /**
     * Counts a month as 30 days (30 × 86400) and the year below as 365 days.
     */
    public static final long SECONDS_PER_MONTH = 2592000;

    public static final long SECONDS_PER_YEAR = 31536000;

    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final String TIME_FORMAT = "HH:mm:ss";

    public static final String CUSTOM_FORMAT = "yyyy/MM/dd \nHH:mm:ss";


    public static String milliseconds2String(long milliseconds, Locale locale) {
        return milliseconds2String(milliseconds, null, locale);
    }

    public static String milliseconds2String(long milliseconds, String pattern, Locale locale) {
        // A null or empty pattern falls back to DATE_FORMAT, and a null locale falls back to the
        // default locale.
        if (pattern == null || pattern.isEmpty()) {
            pattern = DATE_FORMAT;
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Builds a fresh SimpleDateFormat on each call, so no formatter is shared between threads.
        return milliseconds2String(milliseconds, new SimpleDateFormat(pattern, locale));
    }

    private static String milliseconds2String(long milliseconds, SimpleDateFormat format) {
        return format.format(new Date(milliseconds));
    }

    public static String format(int year, int month, int dayOfMonth) {
        // Month and day get a leading zero only when below 10, so month 3 and day 5 give
        // ...-03-05, while the year is printed as given.
        return year + "-" + (month < 10 ? "0" : "")
                + month + "-" + (dayOfMonth >= 10 ? "" : "0") + dayOfMonth;
    }
}
