// Stand-in for Amazon Publisher Services (APS) SDK, com.amazon.device.ads; not served by Maven Central.
package com.amazon.device.ads;

import android.content.Context;

/**
 * SDK registration. The stand-in keeps nothing: with no SDK there is no bidder to configure.
 */
public final class AdRegistration {

    private AdRegistration() {
    }

    public static void getInstance(String appKey, Context context) {
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo networkInfo) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }
}
