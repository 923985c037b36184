package com.calvara.app.tracking;

/**
 * Ad SDK that served an ad; the number is its wire value.
 */
enum SdkType {
    UNKNOWN_TYPE(0),
    MOPUB(1),
    MAX(2),
    ADMOB(3);

    final int number;

    SdkType(int number) {
        this.number = number;
    }
}
