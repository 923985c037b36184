package com.calvara.app.core.utils;

/**
 * Debug switch of the framework. AppContext sets it from the application's isDebugBuild() when the
 * process starts.
 */
public class DebugFlags {
    private static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
