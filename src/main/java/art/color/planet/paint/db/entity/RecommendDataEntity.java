/*
 * Room entity for the recommend_data table, keyed by item id, holding the item's data as a string
 * together with how often and when it was last shown and its order and page ids. Every field goes
 * through a plain getter and setter; the class counts nothing itself, so callers must raise
 * showCount and set lastShowTime when they show an item.
 */
package art.color.planet.paint.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 缓存列表
 */
@Entity(tableName = "recommend_data")
public class RecommendDataEntity {

    /**
     * Primary key and non-null; it must be set before insertion, and a row with the same id
     * occupies the same key.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "item_id")
    private String itemId;                                //id
    /**
     * Kept as a raw string; this class neither parses nor checks it.
     */
    @ColumnInfo(name = "item_data")
    private String itemData;                              //图片数据
    /**
     * Starts at 0 on a new instance.
     */
    @ColumnInfo(name = "show_count")
    private int showCount;                                //显示次数

    @ColumnInfo(name = "last_show_time")
    private long lastShowTime;                            //上一次展现时间

    @ColumnInfo(name = "order_id")
    private int orderId;                                //order_id

    @ColumnInfo(name = "page_id")
    private int pageId;                               //page_id

    public RecommendDataEntity() {
    }

    public String getItemData() {
        return itemData;
    }

    @NonNull
    public String getItemId() {
        return itemId;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setItemData(String itemData) {
        this.itemData = itemData;
    }

    public void setItemId(@NonNull String itemId) {
        this.itemId = itemId;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    @Override
    public String toString() {
        return "RecommendDataEntity{" +
                "itemId='" + itemId + '\'' +
                ", itemData='" + itemData + '\'' +
                ", showCount=" + showCount +
                ", lastShowTime=" + lastShowTime +
                ", orderId=" + orderId +
                ", pageId=" + pageId +
                '}';
    }
}
