/*
 * Keeps per-channel lists of PaintListDataEntity rows in paint_list_data, with reads, deletes and
 * upserts by channel, and a transactional replace built from them.
 */
package art.color.planet.paint.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import art.color.planet.paint.db.entity.PaintListDataEntity;

import java.util.List;

@Dao
public abstract class PaintListDao {
    @Query("SELECT * FROM paint_list_data WHERE channel_id = :channelId")
    public abstract List<PaintListDataEntity> getByChannel(String channelId);

    // Replaces all rows of the channel of the first item with the given items.
    @Transaction
    public void replaceByChannel(List<PaintListDataEntity> items) {
        // An empty list returns at once and leaves stored rows unchanged; a null list throws
        // NullPointerException here.
        if (items.size() <= 0) {
            return;
        }
        // Only the first item's channel is cleared; items carrying other channels are still
        // upserted, but the old rows of those channels stay.
        String channelId = items.get(0).getChannelId();
        deleteByChannel(channelId);
        insertArray(items.toArray(new PaintListDataEntity[0]));
    }

    @Query("DELETE FROM paint_list_data WHERE channel_id = :channelId")
    public abstract void deleteByChannel(String channelId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertList(List<PaintListDataEntity> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertArray(PaintListDataEntity... items);

}
