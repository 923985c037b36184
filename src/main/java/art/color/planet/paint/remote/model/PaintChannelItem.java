/*
 * One channel entry, an id string and a map of names keyed by string, read straight from JSON; the
 * toString label is PaintChannelItemData.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PaintChannelItem {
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
