/*
 * Parses a list of topic events from JSON with Gson; each Event names a topic by topic_id and
 * carries a string value, and its eventId can be compared against the two constants to tell an
 * offline topic from a price update.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicUpdateData {

    @SerializedName("events")
    public List<Event> eventList;

    @Override
    public String toString() {
        return "TopicUpdateData{" +
                "eventList=" + eventList +
                '}';
    }

    public static class Event {
        /**
         * Static fields are skipped by Gson by default, so these constants never map to JSON keys
         * whatever the Expose settings.
         */
        @Expose(serialize = false, deserialize = false)
        public static final int EVENT_ID_OFFLINE_TOPIC = 1;

        @Expose(serialize = false, deserialize = false)
        public static final int EVENT_ID_UPDATE_PRICE = 2;

        @SerializedName("event_name")
        public String eventName;

        @SerializedName("event_id")
        public int eventId;

        @SerializedName("topic_id")
        public String topicId;

        @SerializedName("value")
        public String value;

        @Override
        public String toString() {
            return "Event{" +
                    "eventName='" + eventName + '\'' +
                    ", eventId=" + eventId +
                    ", topicId='" + topicId + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
