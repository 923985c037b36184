/*
 * Keeps paint_list_data rows grouped by channel_id, with a transactional method that replaces one
 * channel's rows in a single step.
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
public abstract class PaintListDataDao {

    @Transaction
    public void updatePaintListData(List<PaintListDataEntity> list) {
        // An empty list changes nothing. Otherwise every row with the first element's channel_id
        // is deleted and the whole list is inserted, so elements with another channel_id are added
        // without their channel being cleared.
        if (list.size() > 0) {
            deleteAllPaintListData(list.get(0).getChannelId());
            insertPaintListDataEntity(list.toArray(new PaintListDataEntity[0]));
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertPaintListDataEntity(PaintListDataEntity... entity);

    @Query("SELECT * FROM paint_list_data WHERE channel_id = :channelId")
    public abstract List<PaintListDataEntity> getPaintListDataListByChannelId(String channelId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertPaintListDataEntity(List<PaintListDataEntity> entity);

    @Query("DELETE FROM paint_list_data WHERE channel_id = :channelId")
    public abstract void deleteAllPaintListData(String channelId);
}
