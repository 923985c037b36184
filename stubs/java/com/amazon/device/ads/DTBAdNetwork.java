// Stand-in for Amazon Publisher Services (APS) SDK, com.amazon.device.ads; not served by Maven Central.
package com.amazon.device.ads;

/**
 * Mediation network the bids are made for.
 */
public enum DTBAdNetwork {
    MAX
}
