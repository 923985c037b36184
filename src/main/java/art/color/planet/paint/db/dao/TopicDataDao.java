/*
 * Declares the Room access to topic_data: ordered lists of all topics or only unlocked ones,
 * lookup by id, replacing inserts and a full wipe. The list insert stamps timestamps before
 * passing the entities to the varargs insert.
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
public abstract class TopicDataDao {

    @Query("SELECT * FROM topic_data ORDER BY order_id ASC")
    public abstract List<TopicDataEntity> queryTopicDataEntityList();

    @Query("SELECT * FROM topic_data WHERE unlocked = 1 ORDER BY order_id ASC")
    public abstract List<TopicDataEntity> queryUnlockedTopicDataEntityList();

    @Query("SELECT * FROM topic_data WHERE id = :topicId")
    public abstract TopicDataEntity queryTopicDataEntityById(String topicId);

    /**
     * Stamps times on the caller's own objects. For example, with the clock at 5000, an entity
     * with createTime 0 gets createTime 5000 and one with 1200 keeps 1200, while both get
     * updateTime 5000. A null list throws.
     */
    @Transaction
    public void insertTopicDataEntityList(List<TopicDataEntity> topicDataEntityList) {
        //修改topicDataEntityList
        final long currentTime = System.currentTimeMillis();
        for (TopicDataEntity topicDataEntity : topicDataEntityList) {
            if (topicDataEntity.getCreateTime() <= 0) {
                topicDataEntity.setCreateTime(currentTime);
            }
            topicDataEntity.setUpdateTime(currentTime);
        }
        final TopicDataEntity[] topicDataEntityArray = new TopicDataEntity[topicDataEntityList.size()];
        insertTopicDataEntity(topicDataEntityList.toArray(topicDataEntityArray));
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTopicDataEntity(TopicDataEntity... topicDataEntity);

    @Query("DELETE FROM topic_data")
    public abstract void deleteAll();
}
