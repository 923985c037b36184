// Stand-in for Amazon Publisher Services (APS) SDK, com.amazon.device.ads; not served by Maven Central.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A bid request. The stand-in has no bidder: every load answers with no fill, on the main thread
 * after the call returns, as an answer from the network would.
 */
public class DTBAdRequest {

    private DTBAdSize[] sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError("No fill"));
            }
        });
    }
}
