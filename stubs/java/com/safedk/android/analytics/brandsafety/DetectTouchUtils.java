// Stand-in for SafeDK's DetectTouchUtils (com.safedk.android.analytics.brandsafety), which AppLovin's SafeDK build plugin injects; not served by Maven Central.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

/**
 * The injected code reports touches on SDK views here for SafeDK's brand-safety reports. Without
 * SafeDK nothing is recorded.
 */
public final class DetectTouchUtils {

    private DetectTouchUtils() {
    }

    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
    }
}
