/*
 * Defines the Room database behind the app's painting data, with seven tables: paint_data,
 * photo_data, topic_data, channel_data, paint_list_data, recommend_data and daily_data.
 * createOpenHelper wraps table creation, dropping, open hooks and schema checks in a
 * RoomOpenHelper, then hands it to the configured SQLite helper factory. createInvalidationTracker
 * names the same seven tables so that Room can notify observers when they change. clearAllTables
 * empties every table in one transaction and then compacts the file. Each DAO accessor builds its
 * implementation once, on first call, and hands back that same instance afterwards.
 */
package art.color.planet.paint.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import art.color.planet.paint.db.dao.ChannelDao;
import art.color.planet.paint.db.dao.ChannelDao_Impl;
import art.color.planet.paint.db.dao.DailyDao;
import art.color.planet.paint.db.dao.DailyDao_Impl;
import art.color.planet.paint.db.dao.PaintDao;
import art.color.planet.paint.db.dao.PaintDataDaoImpl;
import art.color.planet.paint.db.dao.PaintListDao;
import art.color.planet.paint.db.dao.PaintListDaoImpl;
import art.color.planet.paint.db.dao.PhotoDao;
import art.color.planet.paint.db.dao.PhotoDaoImpl;
import art.color.planet.paint.db.dao.RecommendDao;
import art.color.planet.paint.db.dao.RecommendDaoImpl;
import art.color.planet.paint.db.dao.TopicDao;
import art.color.planet.paint.db.dao.TopicDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of AppDatabase that Room instantiates. The lazily built DAO fields below are
 * shared by all threads and are guarded by the instance lock.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set at most once inside synchronized(this). It is volatile
   * so that a thread reading it outside the lock sees a fully constructed DAO and not a partly
   * built one.
   */
  private volatile PaintDao _paintDataDao;

  private volatile PhotoDao _photoDataDao;

  private volatile TopicDao _topicDataDao;

  private volatile ChannelDao _channelDataDao;

  private volatile PaintListDao _paintListDataDao;

  private volatile RecommendDao _recommendDataDao;

  /**
   * Holds the DailyDao_Impl returned by dailyListDataDao(), which is built on its first call.
   */
  private volatile DailyDao _dailyListDataDao;

  /**
   * Called by Room when the database is built. It returns the helper that opens the SQLite file
   * and runs the create, migrate and validate hooks defined here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The Delegate argument is the schema version. The two hash strings that close this
    // constructor are the expected identity hash and a legacy hash. RoomOpenHelper compares them
    // with the value stored in room_master_table to decide whether the file on disk matches this
    // schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      // Runs only for a brand-new database file, and also after dropAllTables during a destructive
      // migration. Every statement uses IF NOT EXISTS, so running it again on tables that already
      // exist does not fail.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // In paint_data, item_id is the sole primary key, so each item has at most one progress
        // row. Columns declared NOT NULL have to be filled on every insert, because they have no
        // DEFAULT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `paint_data` (`item_id` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `algo_version` TEXT, `thumb_url` TEXT, `url` TEXT, `unlocked` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `hint_times` INTEGER NOT NULL, `brush_count` INTEGER NOT NULL, `paint_finish_times` INTEGER NOT NULL, `total_path` INTEGER NOT NULL, `finish_path` INTEGER NOT NULL, `paint_data` TEXT, `image_type` INTEGER NOT NULL, `source` INTEGER NOT NULL, `recommend_item_id` TEXT, `progress` REAL NOT NULL, `rewarded` INTEGER NOT NULL, `recom_info` TEXT, PRIMARY KEY(`item_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo_data` (`photo_path` TEXT NOT NULL, `item_id` TEXT, `state` INTEGER NOT NULL, `expected_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`photo_path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `topic_data` (`id` TEXT NOT NULL, `price` INTEGER NOT NULL, `close_time` TEXT, `img_count` INTEGER NOT NULL, `hot` INTEGER NOT NULL, `thumb_urls` TEXT, `name` TEXT, `description` TEXT, `imgs` TEXT, `imgs_data` BLOB, `unlocked` INTEGER NOT NULL, `unlocked_time` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `last_topic_url` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel_data` (`channel_id` TEXT NOT NULL, `channel_data` TEXT, `data_version_code` INTEGER NOT NULL, `cursor` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `request_date` TEXT, PRIMARY KEY(`channel_id`))");
        // paint_list_data is keyed on the pair (item_id, channel_id). The same item can therefore
        // appear once in each channel, but inserting the same pair twice breaks the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `paint_list_data` (`item_id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `url` TEXT, `thumb_url` TEXT, `is_new` INTEGER NOT NULL, `recom_info` TEXT, PRIMARY KEY(`item_id`, `channel_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recommend_data` (`item_id` TEXT NOT NULL, `item_data` TEXT, `show_count` INTEGER NOT NULL, `last_show_time` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `page_id` INTEGER NOT NULL, PRIMARY KEY(`item_id`))");
        // daily_data holds one row per date string, with the items for that date kept in a single
        // TEXT column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `daily_data` (`date` TEXT NOT NULL, `items` TEXT, PRIMARY KEY(`date`))");
        // room_master_table records the identity hash of the schema that created the file. On
        // later opens it is read back and compared with the hash passed to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The id is fixed, so INSERT OR REPLACE always overwrites one single row and never adds a
        // second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f7683b6df143fddbbd6a6d5da47f4e3')");
      }

      // Used when Room falls back to a destructive migration. It drops the seven data tables but
      // leaves room_master_table, whose row createAllTables then replaces.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `paint_data`");
        _db.execSQL("DROP TABLE IF EXISTS `photo_data`");
        _db.execSQL("DROP TABLE IF EXISTS `topic_data`");
        _db.execSQL("DROP TABLE IF EXISTS `channel_data`");
        _db.execSQL("DROP TABLE IF EXISTS `paint_list_data`");
        _db.execSQL("DROP TABLE IF EXISTS `recommend_data`");
        _db.execSQL("DROP TABLE IF EXISTS `daily_data`");
        // mCallbacks is null when no callbacks were added to the database builder. Callbacks run
        // in the order they were added, after all tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks see empty tables that already
      // exist.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is set before the invalidation tracker starts. The tracker sets up its tracking
      // on this connection, and user onOpen callbacks may already issue queries through this
      // database object.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step. Removing the FTS sync triggers keeps them from firing
      // while migrations change the tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No work is needed after migrations here. The FTS triggers removed in onPreMigrate are
      // re-created by the invalidation tracker when the database opens.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the tables one after another: it builds the expected TableInfo, reads the actual
      // one with TableInfo.read, and returns a failure at the first table that differs. The Column
      // arguments are name, affinity, not-null flag, position in the primary key (0 when the
      // column is not part of it), and default value. For example, item_id is TEXT, not null, and
      // first in the key.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial map capacity equals the column count of paint_data, 21. Adding a column
        // means adding both a put here and the column in createAllTables, or else validation
        // fails.
        final HashMap<String, TableInfo.Column> _columnsPaintData = new HashMap<String, TableInfo.Column>(21);
        _columnsPaintData.put("item_id", new TableInfo.Column("item_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("algo_version", new TableInfo.Column("algo_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("unlocked", new TableInfo.Column("unlocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("hint_times", new TableInfo.Column("hint_times", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("brush_count", new TableInfo.Column("brush_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("paint_finish_times", new TableInfo.Column("paint_finish_times", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("total_path", new TableInfo.Column("total_path", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("finish_path", new TableInfo.Column("finish_path", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("paint_data", new TableInfo.Column("paint_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("image_type", new TableInfo.Column("image_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("recommend_item_id", new TableInfo.Column("recommend_item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("progress", new TableInfo.Column("progress", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("rewarded", new TableInfo.Column("rewarded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintData.put("recom_info", new TableInfo.Column("recom_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because no table declares foreign keys or indices. A table on disk
        // that has an extra index would therefore not equal the expected TableInfo.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaintData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaintData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaintData = new TableInfo("paint_data", _columnsPaintData, _foreignKeysPaintData, _indicesPaintData);
        final TableInfo _existingPaintData = TableInfo.read(_db, "paint_data");
        // TableInfo equality compares the name, the columns (type, nullability, primary key
        // position), the foreign keys and the indices. The failure message lists the expected and
        // found descriptions so the drift can be seen.
        if (! _infoPaintData.equals(_existingPaintData)) {
          return new RoomOpenHelper.ValidationResult(false, "paint_data(art.color.planet.paint.db.entity.PaintDataEntity).\n"
                  + " Expected:\n" + _infoPaintData + "\n"
                  + " Found:\n" + _existingPaintData);
        }
        // photo_data is keyed on photo_path. Only item_id may be null here, so a photo row can
        // exist before it is linked to an item.
        final HashMap<String, TableInfo.Column> _columnsPhotoData = new HashMap<String, TableInfo.Column>(6);
        _columnsPhotoData.put("photo_path", new TableInfo.Column("photo_path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("expected_time", new TableInfo.Column("expected_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhotoData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhotoData = new TableInfo("photo_data", _columnsPhotoData, _foreignKeysPhotoData, _indicesPhotoData);
        final TableInfo _existingPhotoData = TableInfo.read(_db, "photo_data");
        if (! _infoPhotoData.equals(_existingPhotoData)) {
          return new RoomOpenHelper.ValidationResult(false, "photo_data(art.color.planet.paint.db.entity.PhotoDataEntity).\n"
                  + " Expected:\n" + _infoPhotoData + "\n"
                  + " Found:\n" + _existingPhotoData);
        }
        final HashMap<String, TableInfo.Column> _columnsTopicData = new HashMap<String, TableInfo.Column>(16);
        _columnsTopicData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("close_time", new TableInfo.Column("close_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("img_count", new TableInfo.Column("img_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("hot", new TableInfo.Column("hot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("thumb_urls", new TableInfo.Column("thumb_urls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("imgs", new TableInfo.Column("imgs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // imgs_data is the one BLOB column in the schema. Its affinity has to read back as BLOB to
        // pass the check.
        _columnsTopicData.put("imgs_data", new TableInfo.Column("imgs_data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("unlocked", new TableInfo.Column("unlocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("unlocked_time", new TableInfo.Column("unlocked_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("last_topic_url", new TableInfo.Column("last_topic_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopicData.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopicData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopicData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopicData = new TableInfo("topic_data", _columnsTopicData, _foreignKeysTopicData, _indicesTopicData);
        final TableInfo _existingTopicData = TableInfo.read(_db, "topic_data");
        if (! _infoTopicData.equals(_existingTopicData)) {
          return new RoomOpenHelper.ValidationResult(false, "topic_data(art.color.planet.paint.db.entity.TopicDataEntity).\n"
                  + " Expected:\n" + _infoTopicData + "\n"
                  + " Found:\n" + _existingTopicData);
        }
        final HashMap<String, TableInfo.Column> _columnsChannelData = new HashMap<String, TableInfo.Column>(6);
        _columnsChannelData.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelData.put("channel_data", new TableInfo.Column("channel_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelData.put("data_version_code", new TableInfo.Column("data_version_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelData.put("cursor", new TableInfo.Column("cursor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelData.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelData.put("request_date", new TableInfo.Column("request_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannelData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelData = new TableInfo("channel_data", _columnsChannelData, _foreignKeysChannelData, _indicesChannelData);
        final TableInfo _existingChannelData = TableInfo.read(_db, "channel_data");
        if (! _infoChannelData.equals(_existingChannelData)) {
          return new RoomOpenHelper.ValidationResult(false, "channel_data(art.color.planet.paint.db.entity.ChannelDataEntity).\n"
                  + " Expected:\n" + _infoChannelData + "\n"
                  + " Found:\n" + _existingChannelData);
        }
        final HashMap<String, TableInfo.Column> _columnsPaintListData = new HashMap<String, TableInfo.Column>(6);
        _columnsPaintListData.put("item_id", new TableInfo.Column("item_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The position is 2 because channel_id is the second column of the composite key (item_id,
        // channel_id). Swapping the order in the CREATE statement would change these positions and
        // fail validation.
        _columnsPaintListData.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintListData.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintListData.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintListData.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaintListData.put("recom_info", new TableInfo.Column("recom_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaintListData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaintListData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaintListData = new TableInfo("paint_list_data", _columnsPaintListData, _foreignKeysPaintListData, _indicesPaintListData);
        final TableInfo _existingPaintListData = TableInfo.read(_db, "paint_list_data");
        if (! _infoPaintListData.equals(_existingPaintListData)) {
          return new RoomOpenHelper.ValidationResult(false, "paint_list_data(art.color.planet.paint.db.entity.PaintListDataEntity).\n"
                  + " Expected:\n" + _infoPaintListData + "\n"
                  + " Found:\n" + _existingPaintListData);
        }
        final HashMap<String, TableInfo.Column> _columnsRecommendData = new HashMap<String, TableInfo.Column>(6);
        _columnsRecommendData.put("item_id", new TableInfo.Column("item_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecommendData.put("item_data", new TableInfo.Column("item_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecommendData.put("show_count", new TableInfo.Column("show_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecommendData.put("last_show_time", new TableInfo.Column("last_show_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecommendData.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecommendData.put("page_id", new TableInfo.Column("page_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecommendData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecommendData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecommendData = new TableInfo("recommend_data", _columnsRecommendData, _foreignKeysRecommendData, _indicesRecommendData);
        final TableInfo _existingRecommendData = TableInfo.read(_db, "recommend_data");
        if (! _infoRecommendData.equals(_existingRecommendData)) {
          return new RoomOpenHelper.ValidationResult(false, "recommend_data(art.color.planet.paint.db.entity.RecommendDataEntity).\n"
                  + " Expected:\n" + _infoRecommendData + "\n"
                  + " Found:\n" + _existingRecommendData);
        }
        // Capacity 2 matches daily_data's two columns: date, the key, and items, which may be
        // null.
        final HashMap<String, TableInfo.Column> _columnsDailyData = new HashMap<String, TableInfo.Column>(2);
        _columnsDailyData.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyData.put("items", new TableInfo.Column("items", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailyData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailyData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailyData = new TableInfo("daily_data", _columnsDailyData, _foreignKeysDailyData, _indicesDailyData);
        final TableInfo _existingDailyData = TableInfo.read(_db, "daily_data");
        if (! _infoDailyData.equals(_existingDailyData)) {
          return new RoomOpenHelper.ValidationResult(false, "daily_data(art.color.planet.paint.db.entity.DailyListDataEntity).\n"
                  + " Expected:\n" + _infoDailyData + "\n"
                  + " Found:\n" + _existingDailyData);
        }
        // Reached only when all seven tables match. A result of true with no message lets the open
        // continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7f7683b6df143fddbbd6a6d5da47f4e3", "590e094792108f9fa810cab703ac0a3a");
    // Builds the SQLite helper configuration from the Room configuration: the same context, the
    // same file name, and the RoomOpenHelper callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses the factory given to the Room builder, so the actual SQLite backend is the caller's
    // choice. The helper it returns is not opened here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No shadow tables or views are registered, so only direct changes to these seven tables trigger
   * observers. A new table must be added to this list as well as to createAllTables, or queries
   * observing it will never refresh.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "paint_data","photo_data","topic_data","channel_data","paint_list_data","recommend_data","daily_data");
  }

  /**
   * Deletes every row but keeps the tables and the room_master_table row. It throws if called on
   * the main thread, because it does disk work while holding the write lock.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven DELETEs share one transaction, so a failure partway rolls back and leaves no
      // table half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `paint_data`");
      _db.execSQL("DELETE FROM `photo_data`");
      _db.execSQL("DELETE FROM `topic_data`");
      _db.execSQL("DELETE FROM `channel_data`");
      _db.execSQL("DELETE FROM `paint_list_data`");
      _db.execSQL("DELETE FROM `recommend_data`");
      _db.execSQL("DELETE FROM `daily_data`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a DELETE throws. It commits only if setTransactionSuccessful
      // was reached, and otherwise rolls back.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file. The returned cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If the caller wrapped this call in an outer
      // transaction, VACUUM is skipped and only the rows are cleared.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read handles the common case, and the second null check
   * inside the lock keeps two racing threads from each building a DAO. Each call after the first
   * returns the same PaintDataDaoImpl.
   */
  @Override
  public PaintDao paintDataDao() {
    if (_paintDataDao != null) {
      return _paintDataDao;
    } else {
      synchronized(this) {
        if(_paintDataDao == null) {
          _paintDataDao = new PaintDataDaoImpl(this);
        }
        return _paintDataDao;
      }
    }
  }

  /**
   * Same lazy pattern as paintDataDao. The PhotoDaoImpl receives this database and is kept for the
   * life of this object.
   */
  @Override
  public PhotoDao photoDataDao() {
    if (_photoDataDao != null) {
      return _photoDataDao;
    } else {
      synchronized(this) {
        if(_photoDataDao == null) {
          _photoDataDao = new PhotoDaoImpl(this);
        }
        return _photoDataDao;
      }
    }
  }

  /**
   * Builds TopicDaoImpl once under the instance lock. Later calls return the cached instance
   * without locking.
   */
  @Override
  public TopicDao topicDataDao() {
    if (_topicDataDao != null) {
      return _topicDataDao;
    } else {
      synchronized(this) {
        if(_topicDataDao == null) {
          _topicDataDao = new TopicDaoImpl(this);
        }
        return _topicDataDao;
      }
    }
  }

  /**
   * Returns the cached ChannelDao_Impl, creating it on the first call. All accessors lock on this
   * same object, so building one DAO briefly blocks threads that are building another.
   */
  @Override
  public ChannelDao channelDataDao() {
    if (_channelDataDao != null) {
      return _channelDataDao;
    } else {
      synchronized(this) {
        if(_channelDataDao == null) {
          _channelDataDao = new ChannelDao_Impl(this);
        }
        return _channelDataDao;
      }
    }
  }

  /**
   * Lazily builds and caches the PaintListDaoImpl used for rows of paint_list_data.
   */
  @Override
  public PaintListDao paintListDataDao() {
    if (_paintListDataDao != null) {
      return _paintListDataDao;
    } else {
      synchronized(this) {
        if(_paintListDataDao == null) {
          _paintListDataDao = new PaintListDaoImpl(this);
        }
        return _paintListDataDao;
      }
    }
  }

  /**
   * Lazily builds and caches the RecommendDaoImpl. Its first creation happens under the same lock
   * as the other accessors.
   */
  @Override
  public RecommendDao recommendDataDao() {
    if (_recommendDataDao != null) {
      return _recommendDataDao;
    } else {
      synchronized(this) {
        if(_recommendDataDao == null) {
          _recommendDataDao = new RecommendDaoImpl(this);
        }
        return _recommendDataDao;
      }
    }
  }

  /**
   * Last of the lazy accessors. It returns DailyDao_Impl and follows the same null check, lock and
   * second null check pattern.
   */
  @Override
  public DailyDao dailyListDataDao() {
    if (_dailyListDataDao != null) {
      return _dailyListDataDao;
    } else {
      synchronized(this) {
        if(_dailyListDataDao == null) {
          _dailyListDataDao = new DailyDao_Impl(this);
        }
        return _dailyListDataDao;
      }
    }
  }
}
