// Stand-in for the Kochava tracker SDK (com.kochava.tracker), which Maven Central does not serve.
package com.kochava.tracker;

import androidx.annotation.NonNull;

/**
 * The tracker the app reads its Kochava device id from. Without the SDK no tracker runs and no
 * Kochava device id is ever assigned, so the id is empty.
 */
public final class Tracker {

    private static final Tracker INSTANCE = new Tracker();

    private Tracker() {
    }

    @NonNull
    public static Tracker getInstance() {
        return INSTANCE;
    }

    @NonNull
    public String getDeviceId() {
        return "";
    }
}
