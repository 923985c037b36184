/*
 * Declares the Room queries for the paint_data table, which holds painting progress fields for
 * items. Rows are split by image_type (0, 1 and 2) and by progress. A row counts as in progress
 * when finish_path or progress is above zero. The two LiveData queries are re-run and re-emitted
 * by Room when paint_data changes, and the rest are blocking calls.
 */
package art.color.planet.paint.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import art.color.planet.paint.db.entity.PaintDataEntity;

import java.util.List;

@Dao
public interface PaintDao {

    /**
     * Replaces any row that conflicts on a unique key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PaintDataEntity... paintDataEntity);

    @Delete
    void delete(PaintDataEntity paintDataEntity);

    @Query("DELETE FROM paint_data")
    void deleteAll();

    @Query("SELECT * FROM paint_data WHERE item_id = :itemId")
    PaintDataEntity getById(String itemId);

    /**
     * Every selected column is named, so a paint_data column left out of the list is not read into
     * the entity.
     */
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url," +
            " unlocked, duration, finished, hint_times, brush_count, paint_finish_times," +
            " total_path, finish_path, progress,rewarded,  image_type, source, recommend_item_id, recom_info FROM paint_data")
    LiveData<List<PaintDataEntity>> getAllLive();

    @Query("SELECT item_id FROM paint_data WHERE (finish_path > 0 OR progress > 0)")
    List<String> getInProgressIds();

    /**
     * Selects rows that are finished or have both counters at zero. A finished row with progress 5
     * and image_type 0 is returned both here and by getInProgress.
     */
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url," +
            " unlocked, duration, finished, hint_times, brush_count, paint_finish_times," +
            " total_path, finish_path, progress, rewarded, image_type, source, recommend_item_id, recom_info FROM paint_data WHERE (finished = 1 OR (finish_path = 0 AND progress = 0)) AND image_type = 0")
    List<PaintDataEntity> getNotStarted();

    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url," +
            " unlocked, duration, finished, hint_times, brush_count, paint_finish_times," +
            " total_path, finish_path, progress, rewarded, image_type, source, recommend_item_id, recom_info FROM paint_data WHERE (finish_path > 0 OR progress > 0) AND image_type = 0 ORDER BY update_time DESC")
    List<PaintDataEntity> getInProgress();

    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url, " +
            "unlocked, duration, finished, hint_times, brush_count, paint_finish_times, " +
            "total_path, finish_path, progress, rewarded, image_type, source, recommend_item_id, recom_info FROM paint_data " +
            "WHERE (finish_path > 0 OR progress > 0) AND image_type = 2 ORDER BY update_time DESC")
    List<PaintDataEntity> getInProgressType2();

    /**
     * Returns the number of rows changed. The id array expands into the IN list, and ids with no
     * row are ignored.
     */
    @Query("UPDATE paint_data SET image_type = :imageType WHERE item_id IN (:itemIds)")
    int updateImageType(int imageType, String... itemIds);

    /**
     * Returns unlocked rows of image_type 1, most recently updated first.
     */
    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url, "+
            "unlocked, duration, finished, hint_times, brush_count, paint_finish_times, "+
            "total_path, finish_path, progress,rewarded,  image_type, source, recommend_item_id, recom_info FROM paint_data "+
            "WHERE unlocked = 1 AND image_type = 1 ORDER BY update_time DESC")
    List<PaintDataEntity> getUnlocked();

    /**
     * Sorts oldest update first, unlike the other ordered queries.
     */
    @Query("SELECT item_id FROM paint_data WHERE finished = 1 AND image_type = 2 ORDER BY update_time ASC")
    LiveData<List<String>> getFinishedIdsType2Live();

    @Query("SELECT item_id, create_time, update_time, algo_version, thumb_url, url," +
            " unlocked, duration, finished, hint_times, brush_count, paint_finish_times," +
            " total_path, finish_path, progress,rewarded,  image_type, source, recommend_item_id, recom_info " +
            "FROM paint_data WHERE (finish_path > 0 OR progress > 0) AND image_type = 0 ORDER BY update_time DESC")
    LiveData<List<PaintDataEntity>> getInProgressLive();
}
