/*
 * Declares the Room operations on recommend_data: replacing inserts, a full clear, and reads of
 * all rows, of rows with a positive page_id, of a ranked subset, and of one row by item_id.
 * insertAll is the only concrete method; it calls clearAll before insert.
 */
package art.color.planet.paint.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import art.color.planet.paint.db.entity.RecommendDataEntity;

import java.util.List;

@Dao
public abstract class RecommendDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(RecommendDataEntity... entities);

    @Query("DELETE FROM recommend_data")
    protected abstract void clearAll();

    // Replaces every stored recommendation with the given list.
    @Transaction
    public void insertAll(List<RecommendDataEntity> list) {
        clearAll();
        insert(list.toArray(new RecommendDataEntity[0]));
    }

    @Query("SELECT * FROM recommend_data")
    public abstract List<RecommendDataEntity> getAll();

    @Query("SELECT * FROM recommend_data WHERE page_id > 0")
    public abstract List<RecommendDataEntity> getPaged();

    /**
     * Keeps only paged rows shown fewer than three times, grouped by page, then least shown first,
     * then by order_id.
     */
    @Query("SELECT * FROM recommend_data WHERE page_id > 0 AND show_count < 3 ORDER BY page_id ASC, show_count ASC, order_id ASC")
    public abstract List<RecommendDataEntity> getRanked();

    @Query("SELECT * FROM recommend_data WHERE item_id = :itemId")
    public abstract RecommendDataEntity getByItemId(String itemId);
}
