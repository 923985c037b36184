/*
 * Collects app and device facts through chained setters, each returning the same instance, and
 * turns them into one JSON object text with build(), which reads the current values and can be
 * called again after further changes.
 */
package com.calvara.app.gvtools.feedback.data.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Facts about the app and device sent along with a feedback text. build() gives them as a JSON
 * object text.
 */
public class FeedbackInfo {

    private String deviceId;
    private String packageName;
    private int versionCode;
    private String country;
    private long firstInstallTime;
    /**
     * Insertion order is kept in the output; putting a key again replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> extras = new LinkedHashMap<>();

    public FeedbackInfo setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public FeedbackInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public FeedbackInfo setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public FeedbackInfo setCountry(String country) {
        this.country = country;
        return this;
    }

    public FeedbackInfo setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
        return this;
    }

    /**
     * Extra values are sent under "extras".
     */
    public FeedbackInfo putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public String build() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a String field never set is
            // left out rather than written as null, while the numeric fields are always written,
            // as 0 when unset.
            json.put("device_id", deviceId);
            json.put("app_package_name", packageName);
            json.put("app_version", versionCode);
            json.put("country", country);
            json.put("first_install_time", firstInstallTime);
            // An empty extras map still writes "extras" as {}.
            json.put("extras", new JSONObject(extras));
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
