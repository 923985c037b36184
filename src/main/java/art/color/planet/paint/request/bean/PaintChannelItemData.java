/*
 * Gson model for one paint channel: its id and a name decoded from a JSON object whose string keys
 * map to string values.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PaintChannelItemData {

    @SerializedName("channel_id")
    public String channelId;

    @SerializedName("name")
    public Map<String, String> name;

    @Override
    public String toString() {
        return "PaintChannelItemData{" +
                "channelId='" + channelId + '\'' +
                ", name=" + name +
                '}';
    }

}
