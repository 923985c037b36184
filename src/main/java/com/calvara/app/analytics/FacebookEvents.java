package com.calvara.app.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.calvara.app.core.AppContext;
import com.calvara.app.core.utils.DebugFlags;

import logging.core.Logger2;

/*********************************
 *
 *   Facebook events log tool.
 *
 ***********************************/
class FacebookEvents {
    /**
     * 记录事件
     *
     * @param eventKey   事件id
     * @param eventKV    事件key-value value必须为string类型
     */
    static void logEvent(String eventKey, String... eventKV) {
        // An empty or null event key returns here, before the isInitialized() check and before
        // anything is logged.
        if (TextUtils.isEmpty(eventKey)) {
            return;
        }
        // When the SDK is not initialized, the event is dropped and only an error is logged.
        if (!FacebookSdk.isInitialized()) {
            Logger2.error("Facebook not initialized yet !");
            return;
        }
        int eventParamsLen;
        int validInputLen;
        Bundle bundleEventParams = null;
        if (eventKV != null && (eventParamsLen = eventKV.length) > 0) {
            // An odd count drops the last, unpaired value, so ("level","3","x") sends {level=3}. A
            // single value leaves the bundle null.
            if (eventParamsLen % 2 != 0) {
                eventParamsLen -= 1;
            }
            validInputLen = eventParamsLen;
            if (validInputLen > 0) {
                bundleEventParams = new Bundle();
                // Values are read as key then value. A repeated key keeps its later value.
                for (int i = 0; i < validInputLen; i = i + 2) {
                    bundleEventParams.putString(eventKV[i], eventKV[i + 1]);
                }
            }
        }
        AppEventsLogger.newLogger(AppContext.getContext()).logEvent(eventKey, bundleEventParams);
        dumpBundle(eventKey, bundleEventParams);
    }

    private static void dumpBundle(String eventID, Bundle bundle) {
        // The dump runs only in debug builds, after the event has been handed off.
        if (!DebugFlags.isDebug()) {
            return;
        }
        Logger2.debug("***********************************************");
        Logger2.debug("logFacebookEvent: eventID = " + eventID);
        if (bundle != null) {
            Logger2.debug("\tevent values: ");
            for (String key : bundle.keySet()) {
                Logger2.debug(String.format("\t\tkey = %s, value = %s", key, bundle.get(key)));
            }
        }
        Logger2.debug("***********************************************");
    }
}
