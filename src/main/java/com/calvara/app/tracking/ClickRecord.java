/*
 * Pairs the placement name of one click with its vendor; both are fixed when the record is made.
 */
package com.calvara.app.tracking;

/**
 * One stored ad click.
 */
class ClickRecord {
    final String placementName;
    final String vendor;

    ClickRecord(String placementName, String vendor) {
        this.placementName = placementName;
        this.vendor = vendor;
    }
}
