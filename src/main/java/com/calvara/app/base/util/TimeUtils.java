package com.calvara.app.base.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.calvara.app.api.HttpManager;

import java.util.Date;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Clock that follows the server. sync() reads the Date header of the server's answer; afterwards
 * now() is the server time carried forward with the monotonic clock, so changing the device clock
 * has no effect. Before the first sync, now() is the device time.
 */
public class TimeUtils {

    private static volatile boolean synced;
    private static volatile long offset; // server time minus elapsedRealtime

    public static long now() {
        if (synced) {
            return SystemClock.elapsedRealtime() + offset;
        }
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return now();
    }

    /**
     * True once the time was taken from the server.
     */
    public static boolean isClockValid() {
        return synced;
    }

    /**
     * Asks the server for its time on a background thread. Failures leave the clock as it is.
     */
    public static void sync() {
        final String baseUrl = HttpManager.getInstance().getBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    Request request = new Request.Builder()
                            .url(baseUrl)
                            .head()
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .build();
                    long sentAt = SystemClock.elapsedRealtime();
                    response = HttpManager.getInstance().getClient().newCall(request).execute();
                    Date date = response.headers().getDate("Date");
                    if (date != null) {
                        // The header is stamped while the answer is made: take the middle of the trip.
                        long receivedAt = SystemClock.elapsedRealtime();
                        offset = date.getTime() - (sentAt + receivedAt) / 2;
                        synced = true;
                    }
                } catch (Exception ignored) {
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }, "TimeSync").start();
    }
}
