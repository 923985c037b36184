/*
 * Room entity for the daily_data table, storing one list of PaintItem entries per date string.
 */
package art.color.planet.paint.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import art.color.planet.paint.remote.model.PaintItem;

import java.io.Serializable;
import java.util.List;

/**
 * 缓存列表
 */
@Entity(tableName = "daily_data")
public class DailyDataEntity implements Serializable {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "date")
    private String date;                                  //日期
    @ColumnInfo(name = "items")
    private List<PaintItem> items;                        //每日精选数据

    /**
     * Room builds rows with this constructor, matching its parameter names to the date and items
     * fields; items has no setter, so this is the only place it is set.
     */
    public DailyDataEntity(String date, List<PaintItem> items) {
        this.date = date;
        this.items = items;
    }

    @NonNull
    public String getDate() {
        return date;
    }

    public List<PaintItem> getItems() {
        return items;
    }

    public void setDate(@NonNull String date) {
        this.date = date;
    }
}
