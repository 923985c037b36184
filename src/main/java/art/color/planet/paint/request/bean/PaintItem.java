/*
 * Serializable Gson model for one paintable picture with its URLs, id, an is_new int and optional
 * recommendation data. It can also be built from a stored PaintListDataEntity, copying every field
 * except recomSource.
 */
package art.color.planet.paint.request.bean;

import art.color.planet.paint.db.entity.PaintListDataEntity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaintItem implements Serializable {
    @SerializedName("url")
    public String url;
    @SerializedName("item_id")
    public String itemId;
    @SerializedName("thumb_url")
    public String thumbUrl;

    @SerializedName("is_new")
    public int isNew;

    @SerializedName("recom_info")
    public PaintRecommendInfo recomInfo;
    @SerializedName("recom_source")
    public String recomSource;

    /**
     * Leaves out recomInfo and recomSource.
     */
    @Override
    public String toString() {
        return "PaintItem{" +
                "url='" + url + '\'' +
                ", itemId='" + itemId + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", isNew=" + isNew +
                '}';
    }

    public PaintItem(){}
    /**
     * entity must be non-null; recomSource is not copied and stays null.
     */
    public PaintItem(PaintListDataEntity entity){
        url = entity.getUrl();;
        itemId = entity.getItemId();;
        thumbUrl = entity.getThumbUrl();;
        isNew = entity.getIsNew();
        recomInfo = entity.getRecomInfo();
    }
}
