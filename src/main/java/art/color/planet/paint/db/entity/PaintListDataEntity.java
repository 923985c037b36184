/*
 * Room entity for the paint_list_data table, storing one picture entry of a channel's list: its
 * URLs, new flag and recommendation info. Rows are keyed by the pair of item id and channel id, so
 * the same picture can appear once in each channel. The @Ignore constructor copies a PaintItem's
 * fields for a given channel, while Room uses the no-argument constructor and the setters.
 */
package art.color.planet.paint.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.PaintRecommendInfo;

/**
 * 画板数据
 */
@Entity(primaryKeys = {"item_id", "channel_id"},
        tableName = "paint_list_data")
public class PaintListDataEntity {

    // Both key columns are non-null, so itemId and channelId must be set before insertion.
    @NonNull
    @ColumnInfo(name = "item_id")
    private String itemId;                              //图片id
    @NonNull
    @ColumnInfo(name = "channel_id")
    private String channelId;                           //channelId
    @ColumnInfo(name = "url")
    private String url;                                 //图片地址
    @ColumnInfo(name = "thumb_url")
    private String thumbUrl;                            //缩略图地址
    @ColumnInfo(name = "is_new")
    private int isNew;                                  //是否是新的
    // Public and without a setter, so Room reads and writes this field directly; as an object
    // column it needs a type converter.
    @ColumnInfo(name = "recom_info")
    public PaintRecommendInfo recomInfo;                //推荐信息

    public PaintListDataEntity() {
    }

    // Copies the item's values by reference, including its recommendation object, so later changes
    // to that object show through here; paintItem must be non-null.
    @Ignore
    public PaintListDataEntity(@NonNull PaintItem paintItem, @NonNull String channelId) {
        this.itemId = paintItem.itemId;
        this.url = paintItem.url;
        this.thumbUrl = paintItem.thumbUrl;
        this.isNew = paintItem.isNew;
        this.channelId = channelId;
        this.recomInfo = paintItem.recomInfo;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    public int getIsNew() {
        return isNew;
    }

    @NonNull
    public String getItemId() {
        return itemId;
    }

    public PaintRecommendInfo getRecomInfo() {
        return recomInfo;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setChannelId(@NonNull String channelId) {
        this.channelId = channelId;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setItemId(@NonNull String itemId) {
        this.itemId = itemId;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PaintListDataEntity{" +
                "itemId='" + itemId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", url='" + url + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", isNew=" + isNew +
                ", recomInfo=" + recomInfo +
                '}';
    }
}
