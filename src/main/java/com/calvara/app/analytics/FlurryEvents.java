/*
 * Turns an event name plus optional key/value strings into one parameter map. A common
 * "UserSegment" entry goes first, and at most ten entries in total are kept. logEvent and
 * logEventPairs both funnel into logEventWithParams, which drops empty names, prints a debug dump
 * and then merges the caller's pairs under the cap.
 */
package com.calvara.app.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.utils.DebugFlags;

import logging.core.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * -----------------------------
 * Flurry statistics tool
 * -----------------------------
 */
class FlurryEvents {
    /**
     * 打点统计
     *
     * @param eventId 对应 Flurry 的 eventKey
     */
    static void logEvent(String eventId) {
        // A fresh empty map means only the common parameter is used.
        logEventWithParams(eventId, new HashMap<String, String>());
    }

    static void logEventWithParams(String eventName, Map<String, String> params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // 公共参数在此填写
        Map<String, String> parameters = new HashMap<>();
        // The value comes from ConfigApi with the two arguments shown; the key is fixed.
        parameters.put("UserSegment", ConfigApi.getString("NormalUser", "SampleUser@Example"));
        // The dump runs before the merge, so it lists the common and caller parameters separately,
        // in their original form.
        dumpEvent(eventName, parameters, params);
        if (params != null && !params.isEmpty()) {
            // With one common entry, maxParams starts at 9. If 12 caller pairs arrive, 9 are
            // copied in the map's iteration order, and the rest trigger the error below. A caller
            // key "UserSegment" overwrites the common value and still uses up one slot.
            int maxParams = 10 - parameters.size();   // at most 10 params per event, common params included
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext() && maxParams > 0) {
                Map.Entry<String, String> entry = iterator.next();
                parameters.put(entry.getKey(), entry.getValue());
                maxParams--;
            }
            // Entries left in the iterator mean some pairs were dropped; exactly 9 caller pairs
            // leave nothing, so no error.
            if (iterator.hasNext()) {
                Logger2.error("Too many params. params > 10.");
                DebugFlags.isDebug();
            }
        }
    }

    private static void dumpEvent(String eventID, Map<String, String> defaultParams, Map<String, String> params) {
        if (!DebugFlags.isDebug()) {
            return;
        }
        Logger2.debug("***********************************************");
        Logger2.debug("logFlurryEvent: eventID = " + eventID);
        if (defaultParams != null) {
            Logger2.debug("\tdefault values: ");
            for (Map.Entry<String, String> entry : defaultParams.entrySet()) {
                Logger2.debug(String.format("\t\tkey = %s, value = %s", entry.getKey(), entry.getValue()));
            }
        }
        Logger2.debug("\tevent values: ");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Logger2.debug(String.format("\t\tkey = %s, value = %s", entry.getKey(), entry.getValue()));
            }
        }
        Logger2.debug("***********************************************");
    }

    // nothing to initialize
    static void init(Application application) {
    }

    /**
     * 统计事件(字符串)
     *
     * @param eventId    事件id
     * @param eventPairs 事件参数, 支持多基参数: key-vale
     */
    static void logEventPairs(String eventId, String... eventPairs) {
        Map<String, String> params = new HashMap<>();
        int length = eventPairs != null ? eventPairs.length : 0;
        // An odd count drops the trailing key. For ("a","1","b"), length 3 becomes 2, which gives
        // {a=1}. A null array gives an empty map.
        if (length % 2 != 0) {
            length--;
        }
        for (int i = 0; i < length; i = i + 2) {
            // A repeated key keeps the value from its later pair.
            params.put(eventPairs[i], eventPairs[i + 1]);
        }
        logEventWithParams(eventId, params);
    }
}
