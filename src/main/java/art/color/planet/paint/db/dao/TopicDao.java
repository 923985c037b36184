/*
 * Declares the Room operations on topic_data: replacing inserts, a full clear, lookup by id, and
 * reads of all topics or only unlocked ones, both sorted by order_id ascending. insertAll stamps
 * times on the caller's own objects before delegating to insert.
 */
package art.color.planet.paint.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import art.color.planet.paint.db.entity.TopicDataEntity;

import java.util.List;

@Dao
public abstract class TopicDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(TopicDataEntity... entities);

    // Sets the create time on rows that have none and refreshes every update time before inserting.
    @Transaction
    public void insertAll(List<TopicDataEntity> list) {
        // All rows in one call share one timestamp. With currentTime 5000, a row with createTime 0
        // ends with both times at 5000, and a row with createTime 1200 keeps 1200 but gets
        // updateTime 5000.
        long currentTime = System.currentTimeMillis();
        for (TopicDataEntity d : list){
            if (d.getCreateTime() <= 0)
                d.setCreateTime(currentTime);

            d.setUpdateTime(currentTime);
        }
        insert(list.toArray(new TopicDataEntity[0]));
    }

    @Query("DELETE FROM topic_data")
    public abstract void clearAll();

    @Query("SELECT * FROM topic_data WHERE id = :topicId")
    public abstract TopicDataEntity getById(String topicId);

    @Query("SELECT * FROM topic_data ORDER BY order_id ASC")
    public abstract List<TopicDataEntity> getAll();

    @Query("SELECT * FROM topic_data WHERE unlocked = 1 ORDER BY order_id ASC")
    public abstract List<TopicDataEntity> getUnlocked();
}
