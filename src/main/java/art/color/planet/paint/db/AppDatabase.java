/*
 * Defines the app's Room database: seven entity tables at schema version 9, with Converters
 * mapping field types Room cannot store directly. getInstance lazily builds one shared instance
 * with double-checked locking, and buildDatabase registers stepwise migrations from version 1 up
 * to 9. Callers reach each table through the abstract DAO accessors, which Room implements.
 */
package art.color.planet.paint.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import art.color.planet.paint.db.converter.Converters;
import art.color.planet.paint.db.dao.ChannelDao;
import art.color.planet.paint.db.dao.DailyDao;
import art.color.planet.paint.db.dao.PaintDao;
import art.color.planet.paint.db.dao.PaintListDao;
import art.color.planet.paint.db.dao.PhotoDao;
import art.color.planet.paint.db.dao.RecommendDao;
import art.color.planet.paint.db.dao.TopicDao;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.DailyDataEntity;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PaintListDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.db.entity.RecommendDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.db.helper.DBUpdateHelper.Migration_1_To_2;
import art.color.planet.paint.db.helper.DBUpdateHelper.Migration_2_To_3;
import art.color.planet.paint.db.helper.DBUpdateHelper.Migration_3_To_4;
import art.color.planet.paint.db.helper.DBUpdateHelper.Migration_4_To_5;
import art.color.planet.paint.db.helper.DBUpdateHelper.Migration_5_To_6;
import art.color.planet.paint.db.helper.DBUpdateHelper.Migration_6_To_7;
import art.color.planet.paint.db.helper.DBUpdateHelper.Migration_7_To_8;
import art.color.planet.paint.db.helper.DBUpdateHelper.Migration_8_to_9;

/**
 * Raising the version needs a matching migration in buildDatabase, or Room fails when opening an
 * older database file.
 */
@Database(entities = {

        PaintDataEntity.class,
        PaintListDataEntity.class,
        TopicDataEntity.class,
        ChannelDataEntity.class,
        PhotoDataEntity.class,
        RecommendDataEntity.class,
        DailyDataEntity.class
}, version = 9)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    // Name of the database file on the device.
    private static final String DATABASE_NAME = "paint";
    // Volatile so a thread that sees a non-null value also sees the fully built database under
    // double-checked locking.
    private static volatile AppDatabase sInstance;

    public static AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                // Checked again inside the lock because another thread may have built the instance
                // while this one waited.
                if (sInstance == null) {
                    // The application context keeps the long-lived singleton from holding a
                    // short-lived Activity.
                    sInstance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private static AppDatabase buildDatabase(final Context appContext) {
        // Room chains these in order, so a version 3 database runs 3→4 through 8→9 on open.
        return Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME)
                .addMigrations(
                        new Migration_1_To_2(),

                        new Migration_2_To_3(),
                        new Migration_3_To_4(),
                        new Migration_4_To_5(),
                        new Migration_5_To_6(),
                        new Migration_6_To_7(),
                        new Migration_7_To_8(),
                        new Migration_8_to_9()
                )
                .build();
    }

    public abstract PaintDao paintDataDao();


    public abstract PaintListDao paintListDataDao();


    public abstract TopicDao topicDataDao();


    public abstract ChannelDao channelDataDao();

    public abstract PhotoDao photoDataDao();

    public abstract RecommendDao recommendDataDao();

    public abstract DailyDao dailyListDataDao();

}
