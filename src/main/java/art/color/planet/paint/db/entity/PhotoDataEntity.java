/*
 * Room entity for the photo_data table, one row per photo file path, with a linked item id, a
 * numeric state, an expected time and creation and update times. Room builds rows through the
 * no-argument constructor and the setters; the @Ignore constructor sets only the path, leaving
 * state 0, itemId null and every time 0 until the setters fill them.
 */
package art.color.planet.paint.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 照片数据
 */
@Entity(tableName = "photo_data")
public class PhotoDataEntity {

    /**
     * Primary key: the photo path identifies the row, so recording the same path again targets the
     * same row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "photo_path")
    private String photoPath;  //图片原地址
    @ColumnInfo(name = "item_id")
    private String itemId;          //图片id或者是图片地址
    /**
     * Starts at 0 on every new instance; the class gives no meaning to other values and only
     * stores them.
     */
    @ColumnInfo(name = "state")
    private int state = 0;          //状态
    /**
     * A plain long whose unit this class does not fix.
     */
    @ColumnInfo(name = "expected_time")
    private long expectedTime;      //预生成时间
    @ColumnInfo(name = "create_time")
    private long createTime;        //创建时间
    @ColumnInfo(name = "update_time")
    private long updateTime;        //更新时间

    public PhotoDataEntity() {

    }

    @Ignore
    public PhotoDataEntity(@NonNull String photoPath) {
        this.photoPath = photoPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpectedTime() {
        return expectedTime;
    }

    public String getItemId() {
        return itemId;
    }

    @NonNull
    public String getPhotoPath() {
        return photoPath;
    }

    public int getState() {
        return state;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpectedTime(long expectedTime) {
        this.expectedTime = expectedTime;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPhotoPath(@NonNull String photoPath) {
        this.photoPath = photoPath;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    @Override
    public String toString() {
        return "PhotoDataEntity{" +
                "photoPath='" + photoPath + '\'' +
                ", itemId='" + itemId + '\'' +
                ", state=" + state +
                ", expectedTime='" + expectedTime + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
