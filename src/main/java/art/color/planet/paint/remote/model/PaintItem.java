/*
 * One paint item as the server sends it, with urls, an id, a new marker and recommendation
 * details; it can also be rebuilt from a stored database entity.
 */
package art.color.planet.paint.remote.model;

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

    @SerializedName("recom_source")
    public String recomSource;

    @SerializedName("recom_info")
    public PaintRecommendInfo recomInfo;

    public PaintItem() {
    }

    @Override
    public String toString() {
        return "PaintItem{" +
                "url='" + url + '\'' +
                ", itemId='" + itemId + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", isNew=" + isNew +
                '}';
    }


    /**
     * Copies the entity's url, id, thumb url, new marker and recommendation info; recomSource is
     * not copied, so it stays null on items built this way.
     */
    public PaintItem(PaintListDataEntity entity) {
        this.url = entity.getUrl();
        this.itemId = entity.getItemId();
        this.thumbUrl = entity.getThumbUrl();
        this.isNew = entity.getIsNew();
        this.recomInfo = entity.getRecomInfo();
    }
}
