// Stand-in for Amazon Publisher Services (APS) SDK, com.amazon.device.ads; not served by Maven Central.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
