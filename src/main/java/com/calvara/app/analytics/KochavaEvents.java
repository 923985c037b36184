package com.calvara.app.analytics;

import android.text.TextUtils;

import com.calvara.app.core.utils.DebugFlags;

import logging.core.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 *-----------------------------
 * Kochava statistics tool
 *-----------------------------*/
class KochavaEvents {
    /**
     * 打点统计
     * @param eventName 对应 Kochava 的 eventKey
     */
    static void logEvent(String eventName) {
        logEventWithParams(eventName, new HashMap<String, String>());
    }

    static void logEventWithParams(String eventName, Map<String, String> params) {
        // An empty or null name is ignored before any event object is created.
        if(TextUtils.isEmpty(eventName)){
            return;
        }
        com.kochava.tracker.events.Event event = com.kochava.tracker.events.Events.buildWithEventName(eventName);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The object returned by withParam is kept, so each pair and the final send() act on
                // the latest one. Pairs are added in the map's iteration order.
                event = event.withParam(entry.getKey(), entry.getValue());
            }
        }
        event.send();
        // The debug dump comes after send(), so it is skipped if send() throws.
        dumpEvent(eventName, params);       // for test
    }

    // test
    private static void dumpEvent(String eventID, Map<String, String> params) {
        if (!DebugFlags.isDebug()) {
            return;
        }
        Logger2.debug("***********************************************");
        Logger2.debug("logKochavaEvent: eventID = " + eventID);
        if (params != null) {
            Logger2.debug("\tevent values: ");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Logger2.debug(String.format("\t\tkey = %s, value = %s", entry.getKey(), entry.getValue()));
            }
        }
        Logger2.debug("***********************************************");
    }
}
