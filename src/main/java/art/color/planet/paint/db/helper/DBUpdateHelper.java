package art.color.planet.paint.db.helper;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema steps from database version 1 up to 9, the version AppDatabase_Impl creates. Each step
 * only adds what the next version holds: new tables use the same DDL as createAllTables, new
 * columns are appended with ALTER TABLE. NOT NULL columns get DEFAULT 0, so existing rows stay
 * valid; Room's schema check ignores that default because the entities declare none.
 * <p>
 * Order of the steps: channels were in use before topics (DatabaseMigrator drops the channel
 * version pref from app version 42, and marks topic paints from 50); the paint_data columns
 * after paint_data follow the order createAllTables lists them in, and "started" queries still
 * test finish_path besides progress, as rows from before the progress column have only that.
 */
public class DBUpdateHelper {

    /**
     * Library channels and the paint list of each channel.
     */
    public static class Migration_1_To_2 extends Migration {
        public Migration_1_To_2() {
            super(1, 2);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `channel_data` (`channel_id` TEXT NOT NULL, `channel_data` TEXT, `data_version_code` INTEGER NOT NULL, `cursor` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `request_date` TEXT, PRIMARY KEY(`channel_id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `paint_list_data` (`item_id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `url` TEXT, `thumb_url` TEXT, `is_new` INTEGER NOT NULL, PRIMARY KEY(`item_id`, `channel_id`))");
        }
    }

    /**
     * My Photo: the photo table, and the image type that tells photo paints (1) from library ones (0).
     */
    public static class Migration_2_To_3 extends Migration {
        public Migration_2_To_3() {
            super(2, 3);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `paint_data` ADD COLUMN `image_type` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("CREATE TABLE IF NOT EXISTS `photo_data` (`photo_path` TEXT NOT NULL, `item_id` TEXT, `state` INTEGER NOT NULL, `expected_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`photo_path`))");
        }
    }

    /**
     * Topics.
     */
    public static class Migration_3_To_4 extends Migration {
        public Migration_3_To_4() {
            super(3, 4);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `topic_data` (`id` TEXT NOT NULL, `price` INTEGER NOT NULL, `close_time` TEXT, `img_count` INTEGER NOT NULL, `hot` INTEGER NOT NULL, `thumb_urls` TEXT, `name` TEXT, `description` TEXT, `imgs` TEXT, `imgs_data` BLOB, `unlocked` INTEGER NOT NULL, `unlocked_time` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `last_topic_url` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    }

    /**
     * Recommendations after finishing: where a paint came from, the item it was recommended for,
     * and the cache of recommended items.
     */
    public static class Migration_4_To_5 extends Migration {
        public Migration_4_To_5() {
            super(4, 5);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `paint_data` ADD COLUMN `source` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `paint_data` ADD COLUMN `recommend_item_id` TEXT");
            database.execSQL("CREATE TABLE IF NOT EXISTS `recommend_data` (`item_id` TEXT NOT NULL, `item_data` TEXT, `show_count` INTEGER NOT NULL, `last_show_time` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `page_id` INTEGER NOT NULL, PRIMARY KEY(`item_id`))");
        }
    }

    /**
     * Painting progress as a fraction; older rows start at 0 and count as started by finish_path.
     */
    public static class Migration_5_To_6 extends Migration {
        public Migration_5_To_6() {
            super(5, 6);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `paint_data` ADD COLUMN `progress` REAL NOT NULL DEFAULT 0");
        }
    }

    /**
     * Whether the completion reward was already given.
     */
    public static class Migration_6_To_7 extends Migration {
        public Migration_6_To_7() {
            super(6, 7);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `paint_data` ADD COLUMN `rewarded` INTEGER NOT NULL DEFAULT 0");
        }
    }

    /**
     * Daily pictures.
     */
    public static class Migration_7_To_8 extends Migration {
        public Migration_7_To_8() {
            super(7, 8);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `daily_data` (`date` TEXT NOT NULL, `items` TEXT, PRIMARY KEY(`date`))");
        }
    }

    /**
     * Recommendation info kept with painted items and with channel list items.
     */
    public static class Migration_8_to_9 extends Migration {
        public Migration_8_to_9() {
            super(8, 9);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `paint_data` ADD COLUMN `recom_info` TEXT");
            database.execSQL("ALTER TABLE `paint_list_data` ADD COLUMN `recom_info` TEXT");
        }
    }
}
