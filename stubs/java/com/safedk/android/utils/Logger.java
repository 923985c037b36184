// Stand-in for SafeDK's Logger (com.safedk.android.utils), which AppLovin's SafeDK build plugin injects; not served by Maven Central.
package com.safedk.android.utils;

import android.util.Log;

/**
 * The injected code logs each instrumented call site through this class before the call runs.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
