/*
 * Request body carrying a version code, an update flag, an algorithm version string and a list of
 * category records.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaintRequest {
    @SerializedName("version_code")
    public long versionCode;
    @SerializedName("is_update")
    public int isUpdate;
    @SerializedName("algo_version")
    public String algoVersion;
    /**
     * Sent under the key items, though it holds CategoryData records, each with its own paint
     * list.
     */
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
