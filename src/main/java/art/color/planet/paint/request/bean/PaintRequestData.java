/*
 * Gson model for a category-grouped paint response, where the "items" key holds CategoryData
 * entries rather than single paint items.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaintRequestData {
    @SerializedName("algo_version")
    public String algoVersion;
    /**
     * Read as a long, while PaintListData and PaintChannelListData read their version codes as
     * int.
     */
    @SerializedName("version_code")
    public long versionCode;
    @SerializedName("is_update")
    public int isUpdate;
    @SerializedName("items")
    public List<CategoryData> categoryList;

    @Override
    public String toString() {
        return "PaintRequestData{" +
                "algoVersion=" + algoVersion +
                ", isUpdate=" + isUpdate +
                ", versionCode=" + versionCode +
                ", categoryList=" + categoryList +
                '}';
    }
}
