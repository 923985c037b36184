/*
 * Declares the Room queries for the channel_data table. It offers insert-or-replace, lookup and
 * delete by channel id, and a full list ordered by order_id. updateChannelData swaps in a new set
 * of rows as one transaction.
 */
package art.color.planet.paint.db.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import art.color.planet.paint.db.entity.ChannelDataEntity;

import java.util.List;

@Dao
public abstract class ChannelDataDao {

    /**
     * 插入{@link ChannelDataEntity}到数据表中
     *
     * @param entities 数据完体
     */
    @Insert(onConflict = REPLACE)
    public abstract void insertChannelDataEntity(ChannelDataEntity... entities);

    /**
     * 通过channelId查询特定频道数据
     *
     * @param channelId 频道id
     * @return 对应频道的数据，如果不存在，返回null
     */
    @Query("SELECT * FROM channel_data WHERE channel_id = :channelId")
    public abstract ChannelDataEntity queryChannelDataEntityById(String channelId);

    /**
     * 通过channelId删除特定频道的数据
     *
     * @param channelId 频道ID
     */
    @Query("DELETE FROM channel_data WHERE channel_id = :channelId")
    public abstract void deleteByChannelId(String channelId);

    /**
     * 查询频道列表当中所有数据
     *
     * @return 所有频道数据
     */
    @Query("SELECT * FROM channel_data ORDER BY order_id ASC")
    public abstract List<ChannelDataEntity> getChannelDataList();

    /**
     * 删除当前所有频道数据
     */
    @Query("DELETE FROM channel_data")
    protected abstract void deleteAllChannelData();

    /**
     * 更新所有频道数据：
     * <ul>
     * <li>先删除数据表当中现存所有数据</li>
     * <li>将新的数据插入到数据表中</li>
     * </ul>
     *
     * @param entities 所有频道数据
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Transaction
    public void updateChannelData(List<ChannelDataEntity> entities) {
        // Delete and insert run in one transaction, so a failed insert also undoes the delete. An
        // empty list leaves the table empty.
        deleteAllChannelData();
        insertChannelDataEntity(entities.toArray(new ChannelDataEntity[0]));
    }
}
