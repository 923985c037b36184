// Stand-in for Amazon Publisher Services (APS) SDK, com.amazon.device.ads; not served by Maven Central.
package com.amazon.device.ads;

/**
 * Why a bid request failed.
 */
public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
