package art.color.planet.paint.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import art.color.planet.paint.db.entity.PaintDataEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    /**
     * A version 1 database (paint_data only, without the columns that later steps add) opened by
     * AppDatabase's own builder: Room runs the chain 1 to 9, validates the result against the
     * version 9 tables of AppDatabase_Impl and stores the version 9 identity; the painted row
     * stays and reads back through the DAO.
     */
    @Test
    public void versionOneDatabaseMigratesToNineAndKeepsPaints() throws Exception {
        // The app's own start opens "paint" on a background thread, so this database lives
        // under another file: the context hands Room's open helper that file for "paint".
        final File file = RuntimeEnvironment.getApplication().getDatabasePath("paint-v1");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE IF NOT EXISTS `paint_data` (`item_id` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `algo_version` TEXT, `thumb_url` TEXT, `url` TEXT, `unlocked` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `hint_times` INTEGER NOT NULL, `brush_count` INTEGER NOT NULL, `paint_finish_times` INTEGER NOT NULL, `total_path` INTEGER NOT NULL, `finish_path` INTEGER NOT NULL, `paint_data` TEXT, PRIMARY KEY(`item_id`))");
        v1.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        v1.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'version-1')");
        v1.execSQL("INSERT INTO paint_data VALUES (?, 1000, 2000, '1', 'http://t/1.jpg', 'http://u/1.zip', 1, 60, 0, 2, 0, 0, 120, 30, ?)",
                new Object[]{"item-1", "3,5,7"});
        v1.setVersion(1);
        v1.close();

        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDatabasePath(String name) {
                return "paint".equals(name) ? file : super.getDatabasePath(name);
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        Method build = AppDatabase.class.getDeclaredMethod("buildDatabase", Context.class);
        build.setAccessible(true);
        AppDatabase db = (AppDatabase) build.invoke(null, context);
        // Room refuses the main thread; the app reads it from its background executors.
        FutureTask<Void> check = new FutureTask<>(() -> {
            PaintDataEntity paint = db.paintDataDao().getById("item-1");
            assertEquals(30, paint.getFinishPath());
            assertEquals(Arrays.asList("3", "5", "7"), paint.getPaintData());
            assertEquals(0, paint.getImageType());
            // The new progress column stays 0; the entity then reads it from the path counts.
            assertEquals(0.25f, paint.getProgress(), 0f);
            // Started by finish_path alone, as rows from before the progress column are.
            List<PaintDataEntity> inProgress = db.paintDataDao().getInProgress();
            assertEquals(1, inProgress.size());
            assertEquals(9, db.getOpenHelper().getReadableDatabase().getVersion());
            try (Cursor c = db.getOpenHelper().getReadableDatabase()
                    .query("SELECT identity_hash FROM room_master_table WHERE id = 42")) {
                assertTrue(c.moveToFirst());
                assertEquals("7f7683b6df143fddbbd6a6d5da47f4e3", c.getString(0));
            }
            return null;
        });
        new Thread(check).start();
        try {
            check.get(20, TimeUnit.SECONDS);
        } finally {
            db.close();
        }
    }
}
