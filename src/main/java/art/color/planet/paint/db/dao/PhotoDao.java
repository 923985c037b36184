/*
 * Declares the Room operations on the photo_data table: replacing inserts, deleting one entity,
 * clearing every row, and an observable list of all rows with the newest create_time first.
 */
package art.color.planet.paint.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import art.color.planet.paint.db.entity.PhotoDataEntity;

import java.util.List;

@Dao
public interface PhotoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PhotoDataEntity... entities);

    @Delete
    void delete(PhotoDataEntity entity);

    @Query("SELECT * FROM photo_data ORDER BY create_time DESC")
    LiveData<List<PhotoDataEntity>> getAll();

    @Query("DELETE FROM photo_data")
    void deleteAll();
}
