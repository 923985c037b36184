/*
 * A paged list of paint items with a cursor, a version code, a count of new items and a drop
 * value; here drop is an int, unlike the boolean drop in DailyListData and RecommendData.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaintList {
    @SerializedName("drop")
    public int drop;
    @SerializedName("new_item_count")
    public int newItemCount;
    @SerializedName("data_version_code")
    public int dataVersionCode;
    @SerializedName("cursor")
    public int cursor;
    @SerializedName("items")
    public List<PaintItem> items;

    @Override
    public String toString() {
        return "PaintListData{" +
                "drop=" + drop +
                ", newItemCount=" + newItemCount +
                ", dataVersionCode=" + dataVersionCode +
                ", cursor=" + cursor +
                ", items=" + items +
                '}';
    }
}
