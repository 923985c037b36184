/*
 * Room entity for the channel_data table, holding one row per channel id with that channel's
 * PaintChannelItem payload, a numeric cursor, a data version code, an order id and a request date
 * string. Room builds rows through the public no-argument constructor and fills the private fields
 * through the matching setters, and the getters read them back unchanged; no method here derives
 * or checks any value.
 */
package art.color.planet.paint.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import art.color.planet.paint.remote.model.PaintChannelItem;

import java.io.Serializable;

/**
 * 缓存列表
 */
@Entity(tableName = "channel_data")
public class ChannelDataEntity implements Serializable {

    /**
     * Primary key, so the table holds at most one row per channel id; it must be set before
     * insertion because the column is declared non-null.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "channel_id")
    private String channelId;
    /**
     * Room cannot store a PaintChannelItem as a plain column, so this field needs a type converter
     * that maps it to a storable value.
     */
    @ColumnInfo(name = "channel_data")
    private PaintChannelItem channelData;                 //图片列表

    @ColumnInfo(name = "data_version_code")
    private long dataVersionCode;

    @ColumnInfo(name = "cursor")
    private long cursor;                                   //cursor

    @ColumnInfo(name = "order_id")
    private int orderId;

    @ColumnInfo(name = "request_date")
    private String requestDate;

    public ChannelDataEntity() {
    }

    public PaintChannelItem getChannelData() {
        return channelData;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    public long getCursor() {
        return cursor;
    }

    public long getDataVersionCode() {
        return dataVersionCode;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setChannelData(PaintChannelItem channelData) {
        this.channelData = channelData;
    }

    public void setChannelId(@NonNull String channelId) {
        this.channelId = channelId;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public void setDataVersionCode(long dataVersionCode) {
        this.dataVersionCode = dataVersionCode;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    @Override
    public String toString() {
        return "ChannelDataEntity{" +
                "channelId='" + channelId + '\'' +
                ", channelData=" + channelData +
                ", dataVersionCode=" + dataVersionCode +
                ", cursor=" + cursor +
                ", orderId=" + orderId +
                ", requestDate='" + requestDate + '\'' +
                '}';
    }
}
