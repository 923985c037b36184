/*
 * Formats epoch milliseconds as text with a pattern and a locale, falling back to defaults when
 * either is missing.
 */
package art.color.planet.paint.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    /**
     * 将毫秒按指定格式和区域设置转为日期字符串。
     * @param timeMillis 毫秒
     * @param pattern 日期匹配模式，示例：yyyy-MM-dd HH:mm:ss；为空时使用 yyyy-MM-dd
     * @param local 区域设置；为空时使用默认区域设置
     * @return 格式化后的日期字符串
     */
    public static String formatDate(long timeMillis, String pattern, Locale local){
        if(null == pattern || pattern.isEmpty()){
            pattern = "yyyy-MM-dd";
        }
        if(null == local){
            local = Locale.getDefault();
        }
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // callers.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(pattern, local);
        return formatMillis(timeMillis, simpleDateFormat);
    }

    private static String formatMillis(long timeMillis, SimpleDateFormat simpleDateFormat){
        // The formatter's time zone is never set, so the date is rendered in the JVM default zone.
        Date d= new Date(timeMillis);
        return simpleDateFormat.format(d);
    }

}
