/*
 * A batch of topic events from one response, each with a name, a numeric id, the id of the topic
 * it refers to, and a value string.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicUpdate {

    @SerializedName("events")
    public List<Event> eventList;

    @Override
    public String toString() {
        return "TopicUpdateData{" +
                "eventList=" + eventList +
                '}';
    }

    public static class Event {
        @SerializedName("event_name")
        public String eventName;

        @SerializedName("event_id")
        public int eventId;

        @SerializedName("topic_id")
        public String topicId;

        /**
         * Typed String, so Gson also reads a JSON number here as text; any typed meaning has to be
         * parsed by the caller.
         */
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
