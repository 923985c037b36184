// Stand-in for Amazon Publisher Services (APS) SDK, com.amazon.device.ads; not served by Maven Central.
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public interface DTBAdCallback {

    void onFailure(@NonNull AdError adError);

    void onSuccess(@NonNull DTBAdResponse adResponse);
}
