/*
 * Wraps a single boolean, topic, inside an updated object, so reading it needs a null check on
 * updated when the JSON omits that object; the flag itself defaults to false.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

public class NotifyUpdateData {
    @SerializedName("updated")
    public Updated updated;

    @Override
    public String toString() {
        return "NotifyUpdateData{" +
                "updated=" + updated +
                '}';
    }

    public static class Updated {
        @SerializedName("topic")
        public boolean topic;

        @Override
        public String toString() {
            return "Updated{" +
                    "topic=" + topic +
                    '}';
        }
    }
}
