// Stand-in for the Kochava tracker SDK's event builder (com.kochava.tracker.events), which Maven Central does not serve.
package com.kochava.tracker.events;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds events of the Event interface kept in the tree. Without the SDK there is no tracker to
 * take them, so send() drops the event.
 */
public final class Events {

    private Events() {
    }

    @NonNull
    public static Event buildWithEventName(@NonNull final String eventName) {
        final JSONObject data = new JSONObject();
        return new Event() {
            @NonNull
            @Override
            public Event withParam(@NonNull String key, @NonNull String value) {
                try {
                    data.put(key, value);
                } catch (JSONException ignored) {
                    // Only a null key throws here, and the key is never null.
                }
                return this;
            }

            @Override
            public void send() {
            }

            @NonNull
            @Override
            public String getName() {
                return eventName;
            }

            @NonNull
            @Override
            public JSONObject getData() {
                return data;
            }
        };
    }
}
