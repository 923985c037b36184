/*
 * Declares the Room operations on photo_data: a replacing insert, removal by entity, a full wipe,
 * and an observable list of all rows.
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
public interface PhotoDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPhotoPaintDataEntity(PhotoDataEntity... photoPaintDataEntity);

    /**
     * Rows come newest first by create_time, and the LiveData re-queries when photo_data changes.
     */
    @Query("SELECT * FROM photo_data ORDER BY create_time DESC")
    LiveData<List<PhotoDataEntity>> queryAllPhotoListData();

    @Delete
    void deletePhotoDataEntity(PhotoDataEntity photoDataEntity);

    @Query("DELETE FROM photo_data")
    void deleteAll();
}
