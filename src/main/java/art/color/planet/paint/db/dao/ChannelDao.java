/*
 * Declares the Room queries for the channel_data table: inserts that replace on conflict, deletes,
 * a full read ordered by order_id and a lookup by channel_id.
 */
package art.color.planet.paint.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import art.color.planet.paint.db.entity.ChannelDataEntity;

import java.util.List;

@Dao
public abstract class ChannelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(ChannelDataEntity... entity);

    @Query("DELETE FROM channel_data")
    protected abstract void deleteAll();

    /**
     * The delete and the inserts run in one transaction, so a failed insert rolls back the delete
     * too. An empty list leaves the table empty.
     */
    @Transaction
    public void replaceAll(List<ChannelDataEntity> dataEntities){
        deleteAll();
        insert(dataEntities.toArray(new ChannelDataEntity[0]));
    }

    @Query("SELECT * FROM channel_data ORDER BY order_id ASC")
    public abstract List<ChannelDataEntity> getAll();

    @Query("SELECT * FROM channel_data WHERE channel_id = :channelId")
    public abstract ChannelDataEntity getByChannelId(String channelId);

    @Query("DELETE FROM channel_data WHERE channel_id = :channelId")
    public abstract void deleteByChannelId(String channelId);

}
