/*
 * Gson model for a channel list response with a version code, an update indicator, the channels
 * and a flag read from "exceed_limit".
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaintChannelListData {

    @SerializedName("channel_version_code")
    public int channelVersionCode;

    /**
     * An int, so Gson expects a JSON number here; a JSON true or false would fail to decode.
     */
    @SerializedName("is_update")
    public int isUpdate;

    @SerializedName("channels")
    public List<PaintChannelItemData> channels;

    @SerializedName("exceed_limit")
    public boolean didLoadAll;

    @Override
    public String toString() {
        return "PaintChannelListData{" +
                "isUpdate=" + isUpdate +
                ", channelVersionCode=" + channelVersionCode +
                ", channels=" + channels +
                ", didLoadAll=" + didLoadAll +
                '}';
    }
}
