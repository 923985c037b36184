/*
 * Gson model for an update check response whose "updated" object carries a single topic flag; if
 * "updated" is missing the field stays null, so it must be checked before reading topic.
 */
package art.color.planet.paint.request.bean;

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
