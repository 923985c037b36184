package com.calvara.app.tracking;

/**
 * Answer of ApiService.fetchConfig. An odd status switches the limiter on with appleCode and
 * appleSize (seconds); otherwise the two click limits are taken over.
 */
class ConfigData {
    int status;
    int appleCode;
    int appleSize;
    int clickCountLimit;
    int abClickCountLimit;
}
