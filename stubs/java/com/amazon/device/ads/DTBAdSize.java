// Stand-in for Amazon Publisher Services (APS) SDK, com.amazon.device.ads; not served by Maven Central.
package com.amazon.device.ads;

/**
 * Size in dp and the slot id of one bid request.
 */
public class DTBAdSize {

    private final int width;
    private final int height;
    private final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }
}
