// Stand-in for SafeDK's DexBridge (com.safedk.android.internal), which AppLovin's SafeDK build plugin injects; not served by Maven Central.
package com.safedk.android.internal;

import android.app.Application;

/**
 * Hook the injected code calls at the start of Application.onCreate. Without SafeDK there is nothing
 * to set up, so the hook does nothing.
 */
public final class DexBridge {

    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application application) {
    }
}
