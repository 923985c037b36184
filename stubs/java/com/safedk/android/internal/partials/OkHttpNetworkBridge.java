// Stand-in for SafeDK's OkHttpNetworkBridge (com.safedk.android.internal.partials), which AppLovin's SafeDK build plugin injects; not served by Maven Central.
package com.safedk.android.internal.partials;

import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * The injected code routes ResponseBody.source() through here; this passes the call straight through.
 */
public final class OkHttpNetworkBridge {

    private OkHttpNetworkBridge() {
    }

    public static BufferedSource retrofitExceptionCatchingRequestBody_source(ResponseBody body) {
        return body.source();
    }
}
