// Stand-in for Amazon Publisher Services (APS) SDK, com.amazon.device.ads; not served by Maven Central.
package com.amazon.device.ads;

/**
 * A won bid. The stand-in never bids, so none is created.
 */
public class DTBAdResponse {

    private DTBAdResponse() {
    }
}
