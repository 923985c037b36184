/*
 * Gson model for one page of a paint list: drop and new-item counts, a data version code, a cursor
 * and the items. The numeric fields are ints, so missing keys decode as 0 and a missing list as
 * null.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaintListData {

    /**
     * Here "drop" decodes as an int, whereas DailyListData and RecommendData read it as a boolean.
     */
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
