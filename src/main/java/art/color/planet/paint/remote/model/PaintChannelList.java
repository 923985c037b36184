/*
 * A channel list response: update and version numbers, the channel entries, and a completion flag.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaintChannelList {

    @SerializedName("is_update")
    public int isUpdate;

    @SerializedName("channel_version_code")
    public int channelVersionCode;

    @SerializedName("channels")
    public List<PaintChannelItem> channels;

    /**
     * didLoadAll is read from the JSON key exceed_limit; the Java name can change freely, but the
     * annotation fixes the wire key.
     */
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
