/*
 * Request body with a version code, an offset and the paint items, sent under the key items; the
 * toString label is RecommendRequestData.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendRequest {
    @SerializedName("version_code")
    public long versionCode;
    @SerializedName("offset")
    public int offset;
    @SerializedName("items")
    public List<PaintItem> paintList;

    @Override
    public String toString() {
        return "RecommendRequestData{" +
                "paintList=" + paintList +
                ", versionCode=" + versionCode +
                ", offset=" + offset +
                '}';
    }
}
