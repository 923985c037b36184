/*
 * Declares Room queries for the daily_data table: an insert that replaces on conflict, a read of
 * all rows with the greatest date first, and a delete of all rows.
 */
package art.color.planet.paint.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import art.color.planet.paint.db.entity.DailyDataEntity;

import java.util.List;

@Dao
public abstract class DailyDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(DailyDataEntity... entity);

    @Query("SELECT * FROM daily_data ORDER BY date DESC")
    public abstract List<DailyDataEntity> getAll();

    @Query("DELETE FROM daily_data")
    public abstract void deleteAll();

}
