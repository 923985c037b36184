package art.color.planet.paint.db.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import art.color.planet.paint.db.entity.PaintDataEntity;

import java.util.List;

/**
 * 【所有的图片列表的数据库，包含单个Item的信息】
 */
@SuppressWarnings("SpellCheckingInspection")
@Dao
public interface PaintDataDao {

    /**
     * 插入{@link PaintDataEntity}到paint_data数据库中
     */
    @Insert(onConflict = REPLACE)
    void insertPaintDataEntity(PaintDataEntity... entities);

    /**
     * 查询所有数据
     */
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, " +
            "duration, finished, hint_times, brush_count, paint_finish_times, total_path, " +
            "finish_path, progress,rewarded,  image_type, source, " +
            "recommend_item_id, recom_info FROM paint_data")
    LiveData<List<PaintDataEntity>> queryAllPaintListData();

    /**
     * 查询所有来自相册的已解锁数据
     */
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, " +
            "duration, finished, hint_times, brush_count, paint_finish_times, total_path, " +
            "finish_path, progress,rewarded,  image_type, source, " +
            "recommend_item_id, recom_info FROM paint_data WHERE unlocked = 1 AND image_type = " +
            "1 ORDER BY update_time DESC")
    List<PaintDataEntity> queryUnlockedMyPhotoPaintDataEntity();

    /**
     * 查询指定id的数据
     */
    @Query("SELECT * FROM paint_data WHERE item_id = :itemId")
    PaintDataEntity queryPaintDataEntityById(String itemId);

    /**
     * 批量修改 image_type
     */
    @Query("UPDATE paint_data SET image_type = :imageType WHERE item_id IN (:itemIds)")
    int updatePaintImageTypeByIds(int imageType, String... itemIds);

    /**
     * 删除指定值
     */
    @Delete
    void deletePaintDataEntity(PaintDataEntity entity);

    /**
     * 删除所有表内数据
     */
    @Query("DELETE FROM paint_data")
    void deleteAll();

    // 查询所有在画的图片（可观察）
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, " +
            "duration, finished, hint_times, brush_count, paint_finish_times, total_path, " +
            "finish_path, progress,rewarded,  image_type, source, " +
            "recommend_item_id, recom_info FROM paint_data WHERE (finish_path" +
            " > 0 OR progress > 0) AND image_type = 0 " +
            "ORDER BY update_time DESC")
    LiveData<List<PaintDataEntity>> queryMePaintDataEntity();

    // 查询所有在画的图片
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, " +
            "duration, finished, hint_times, brush_count, paint_finish_times, total_path, " +
            "finish_path, progress, rewarded, image_type, source, " +
            "recommend_item_id, recom_info FROM paint_data WHERE (finish_path" +
            " > 0 OR progress > 0) AND image_type = 0 " +
            "ORDER BY update_time DESC")
    List<PaintDataEntity> queryProgressedPaintDataEntity();

    // 查询所有在画的专题图片
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, " +
            "duration, finished, hint_times, brush_count, paint_finish_times, total_path, " +
            "finish_path, progress, rewarded, image_type, source, " +
            "recommend_item_id, recom_info FROM paint_data WHERE (finish_path" +
            " > 0 OR progress > 0) AND image_type = 2 " +
            "ORDER BY update_time DESC")
    List<PaintDataEntity> queryProgressedTopicPaintDataEntity();

    // 查询所有已完成或未开始的图片
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, " +
            "duration, finished, hint_times, brush_count, paint_finish_times, total_path, " +
            "finish_path, progress, rewarded, image_type, source, " +
            "recommend_item_id, recom_info FROM paint_data WHERE (finished " +
            "= 1 OR (finish_path = 0 AND progress = 0)) AND image_type = " +
            "0")
    List<PaintDataEntity> queryPaintDataEntityForCompletedAndImage();

    // 查询所有已开始涂色的图片id
    @Query("SELECT item_id FROM paint_data WHERE (finish_path > 0 OR progress > 0)")
    List<String> queryStartedPaintIds();

    // 查询专题图片中已完成的图片的id
    @Query("SELECT item_id FROM paint_data WHERE finished = 1 AND image_type = " +
            "2 ORDER BY update_time ASC")
    LiveData<List<String>> queryTopicFinishedPaintDataId();
}
