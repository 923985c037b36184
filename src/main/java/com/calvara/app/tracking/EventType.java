package com.calvara.app.tracking;

/**
 * Kind of a tracking event; the number is its wire value.
 */
enum EventType {
    CLICK(1),
    IMPRESSION(2),
    ADS_SHOULD_DISPLAY(3),
    APPLE(4),
    LEPPA(5),
    SESSION_START(6);

    final int number;

    EventType(int number) {
        this.number = number;
    }
}
