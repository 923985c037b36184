/*
 * Stores and reads painting records in the paint_data table through a RoomDatabase. Writes use
 * three prepared forms built once in the constructor: an INSERT OR REPLACE adapter, a delete keyed
 * on item_id and a shared delete of every row. Each write runs inside its own transaction. Reads
 * bind a pooled RoomSQLiteQuery, run it with DBUtil.query and turn each row into a PaintDataEntity
 * through one cursor converter, which sets only the fields whose columns the query returned. Three
 * reads return LiveData that reruns its query when paint_data changes, and list and
 * recommendation-info fields pass through Converters as strings in both directions.
 */
package art.color.planet.paint.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import art.color.planet.paint.db.converter.Converters;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.remote.model.PaintRecommendInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PaintDataDaoImpl implements PaintDao {
  // Database that every statement and query here runs against; it also supplies the transactions
  // that wrap each write.
  private final RoomDatabase __db;

  // Upsert adapter used by insert; it holds the column list and the mapping from entity getters to
  // bind positions.
  private final EntityInsertionAdapter<PaintDataEntity> __insertionAdapterOfPaintDataEntity;

  // Adapter used by delete; it matches rows only by item_id, so the other fields of the passed
  // entity play no part.
  private final EntityDeletionOrUpdateAdapter<PaintDataEntity> __deletionAdapterOfPaintDataEntity;

  // Reusable statement that clears the table; deleteAll must release it after each use so later
  // calls can acquire it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PaintDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaintDataEntity = new EntityInsertionAdapter<PaintDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions in bind below: position 1 is item_id and 21
        // is recom_info, so adding a column means changing the column list, the placeholder count
        // and every later index together. OR REPLACE means a row that conflicts on a key is
        // replaced by the new one instead of the insert failing.
        return "INSERT OR REPLACE INTO `paint_data` (`item_id`,`create_time`,`update_time`,`algo_version`,`thumb_url`,`url`,`unlocked`,`duration`,`finished`,`hint_times`,`brush_count`,`paint_finish_times`,`total_path`,`finish_path`,`paint_data`,`image_type`,`source`,`recommend_item_id`,`progress`,`rewarded`,`recom_info`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaintDataEntity value) {
        // Each nullable string is checked and bound as SQL NULL when absent, so the column stores
        // NULL rather than a text value.
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemId());
        }
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindLong(3, value.getUpdateTime());
        if (value.getAlgoVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAlgoVersion());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbUrl());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        // Booleans are stored as integers, true as 1 and false as 0; the cursor converter reads
        // any nonzero value back as true.
        final int _tmp;
        _tmp = value.isUnlocked() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getDuration());
        final int _tmp_1;
        _tmp_1 = value.isFinished() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        stmt.bindLong(10, value.getHintTimes());
        stmt.bindLong(11, value.getBrushCount());
        stmt.bindLong(12, value.getPaintFinishTimes());
        stmt.bindLong(13, value.getTotalPath());
        stmt.bindLong(14, value.getFinishPath());
        final String _tmp_2;
        // The paint data list is flattened into one string by Converters.joinCommaList; when that
        // returns null the column gets NULL, and reads use Converters.stringToList to go back.
        _tmp_2 = Converters.joinCommaList(value.getPaintData());
        if (_tmp_2 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_2);
        }
        stmt.bindLong(16, value.getImageType());
        stmt.bindLong(17, value.getSource());
        if (value.getRecommendItemId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRecommendItemId());
        }
        // Progress is a float in the entity but is bound with bindDouble, which widens it; it is
        // read back with getFloat.
        stmt.bindDouble(19, value.getProgress());
        final int _tmp_3;
        _tmp_3 = value.isRewarded() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        final String _tmp_4;
        // Recommendation info is turned into a string by Converters.cursorInfoToJson and restored
        // with Converters.jsonToCursorInfo when rows are read.
        _tmp_4 = Converters.cursorInfoToJson(value.getRecomInfo());
        if (_tmp_4 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_4);
        }
      }
    };
    // The only bound value is item_id, so an entity whose id matches no row deletes nothing, and a
    // null id binds NULL, which equals no row in SQL.
    this.__deletionAdapterOfPaintDataEntity = new EntityDeletionOrUpdateAdapter<PaintDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `paint_data` WHERE `item_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaintDataEntity value) {
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemId());
        }
      }
    };
    // Takes no arguments, so the same compiled statement can be handed out again after each
    // release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM paint_data";
        return _query;
      }
    };
  }

  // Builds one entity from the cursor's current row. Each column index is looked up by name, and a
  // setter runs only when the index is not -1. A query that leaves out a column therefore leaves
  // that field at whatever new PaintDataEntity gives it.
  private PaintDataEntity __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(
      @androidx.annotation.NonNull final Cursor cursor) {
    final int _cursorIndexOfItemId = cursor.getColumnIndex("item_id");
    final int _cursorIndexOfCreateTime = cursor.getColumnIndex("create_time");
    final int _cursorIndexOfUpdateTime = cursor.getColumnIndex("update_time");
    final int _cursorIndexOfAlgoVersion = cursor.getColumnIndex("algo_version");
    final int _cursorIndexOfThumbUrl = cursor.getColumnIndex("thumb_url");
    final int _cursorIndexOfUrl = cursor.getColumnIndex("url");
    final int _cursorIndexOfUnlocked = cursor.getColumnIndex("unlocked");
    final int _cursorIndexOfDuration = cursor.getColumnIndex("duration");
    final int _cursorIndexOfFinished = cursor.getColumnIndex("finished");
    final int _cursorIndexOfHintTimes = cursor.getColumnIndex("hint_times");
    final int _cursorIndexOfBrushCount = cursor.getColumnIndex("brush_count");
    final int _cursorIndexOfPaintFinishTimes = cursor.getColumnIndex("paint_finish_times");
    final int _cursorIndexOfTotalPath = cursor.getColumnIndex("total_path");
    final int _cursorIndexOfFinishPath = cursor.getColumnIndex("finish_path");
    final int _cursorIndexOfPaintData = cursor.getColumnIndex("paint_data");
    final int _cursorIndexOfImageType = cursor.getColumnIndex("image_type");
    final int _cursorIndexOfSource = cursor.getColumnIndex("source");
    final int _cursorIndexOfRecommendItemId = cursor.getColumnIndex("recommend_item_id");
    final int _cursorIndexOfProgress = cursor.getColumnIndex("progress");
    final int _cursorIndexOfRewarded = cursor.getColumnIndex("rewarded");
    final int _cursorIndexOfRecomInfo = cursor.getColumnIndex("recom_info");
    final PaintDataEntity _entity = new PaintDataEntity();
    final String _tmpItemId;
    if (_cursorIndexOfItemId != -1) {
      _tmpItemId = cursor.getString(_cursorIndexOfItemId);
      _entity.setItemId(_tmpItemId);
    }
    final long _tmpCreateTime;
    if (_cursorIndexOfCreateTime != -1) {
      _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
      _entity.setCreateTime(_tmpCreateTime);
    }
    final long _tmpUpdateTime;
    if (_cursorIndexOfUpdateTime != -1) {
      _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
      _entity.setUpdateTime(_tmpUpdateTime);
    }
    final String _tmpAlgoVersion;
    if (_cursorIndexOfAlgoVersion != -1) {
      _tmpAlgoVersion = cursor.getString(_cursorIndexOfAlgoVersion);
      _entity.setAlgoVersion(_tmpAlgoVersion);
    }
    final String _tmpThumbUrl;
    if (_cursorIndexOfThumbUrl != -1) {
      _tmpThumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
      _entity.setThumbUrl(_tmpThumbUrl);
    }
    final String _tmpUrl;
    if (_cursorIndexOfUrl != -1) {
      _tmpUrl = cursor.getString(_cursorIndexOfUrl);
      _entity.setUrl(_tmpUrl);
    }
    // Integer 0 maps to false and any other stored value, such as 1 or 2, maps to true.
    final boolean _tmpUnlocked;
    if (_cursorIndexOfUnlocked != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfUnlocked);
      _tmpUnlocked = _tmp != 0;
      _entity.setUnlocked(_tmpUnlocked);
    }
    final long _tmpDuration;
    if (_cursorIndexOfDuration != -1) {
      _tmpDuration = cursor.getLong(_cursorIndexOfDuration);
      _entity.setDuration(_tmpDuration);
    }
    final boolean _tmpFinished;
    if (_cursorIndexOfFinished != -1) {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfFinished);
      _tmpFinished = _tmp_1 != 0;
      _entity.setFinished(_tmpFinished);
    }
    final int _tmpHintTimes;
    if (_cursorIndexOfHintTimes != -1) {
      _tmpHintTimes = cursor.getInt(_cursorIndexOfHintTimes);
      _entity.setHintTimes(_tmpHintTimes);
    }
    final int _tmpBrushCount;
    if (_cursorIndexOfBrushCount != -1) {
      _tmpBrushCount = cursor.getInt(_cursorIndexOfBrushCount);
      _entity.setBrushCount(_tmpBrushCount);
    }
    final int _tmpPaintFinishTimes;
    if (_cursorIndexOfPaintFinishTimes != -1) {
      _tmpPaintFinishTimes = cursor.getInt(_cursorIndexOfPaintFinishTimes);
      _entity.setPaintFinishTimes(_tmpPaintFinishTimes);
    }
    final int _tmpTotalPath;
    if (_cursorIndexOfTotalPath != -1) {
      _tmpTotalPath = cursor.getInt(_cursorIndexOfTotalPath);
      _entity.setTotalPath(_tmpTotalPath);
    }
    final int _tmpFinishPath;
    if (_cursorIndexOfFinishPath != -1) {
      _tmpFinishPath = cursor.getInt(_cursorIndexOfFinishPath);
      _entity.setFinishPath(_tmpFinishPath);
    }
    final List<String> _tmpPaintData;
    final String _tmp_2;
    if (_cursorIndexOfPaintData != -1) {
      _tmp_2 = cursor.getString(_cursorIndexOfPaintData);
      _tmpPaintData = Converters.stringToList(_tmp_2);
      _entity.setPaintData(_tmpPaintData);
    }
    final int _tmpImageType;
    if (_cursorIndexOfImageType != -1) {
      _tmpImageType = cursor.getInt(_cursorIndexOfImageType);
      _entity.setImageType(_tmpImageType);
    }
    final int _tmpSource;
    if (_cursorIndexOfSource != -1) {
      _tmpSource = cursor.getInt(_cursorIndexOfSource);
      _entity.setSource(_tmpSource);
    }
    final String _tmpRecommendItemId;
    if (_cursorIndexOfRecommendItemId != -1) {
      _tmpRecommendItemId = cursor.getString(_cursorIndexOfRecommendItemId);
      _entity.setRecommendItemId(_tmpRecommendItemId);
    }
    final float _tmpProgress;
    if (_cursorIndexOfProgress != -1) {
      _tmpProgress = cursor.getFloat(_cursorIndexOfProgress);
      _entity.setProgress(_tmpProgress);
    }
    final boolean _tmpRewarded;
    if (_cursorIndexOfRewarded != -1) {
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfRewarded);
      _tmpRewarded = _tmp_3 != 0;
      _entity.setRewarded(_tmpRewarded);
    }
    final PaintRecommendInfo _tmpRecomInfo;
    final String _tmp_4;
    if (_cursorIndexOfRecomInfo != -1) {
      _tmp_4 = cursor.getString(_cursorIndexOfRecomInfo);
      _tmpRecomInfo = Converters.jsonToCursorInfo(_tmp_4);
      _entity.setRecomInfo(_tmpRecomInfo);
    }
    return _entity;
  }

  // Writes all given entities in one transaction, so either every row is stored or, if any insert
  // throws, none are. setTransactionSuccessful must run before endTransaction; otherwise
  // endTransaction rolls the work back.
  @Override
  public void insert(final PaintDataEntity... list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaintDataEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose item_id equals the entity's id, inside a transaction.
  @Override
  public void delete(final PaintDataEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPaintDataEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The shared statement is acquired before the transaction and released in finally after
  // endTransaction, so it returns for reuse even when the delete throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns LiveData over every row. The query is not run here; the Callable runs when the
  // LiveData is observed and again each time a write invalidates paint_data, giving a fresh list
  // each time.
  @Override
  public LiveData<List<PaintDataEntity>> getAllLive() {
    // Selects every column except paint_data, so entities from this query keep the default paint
    // data list.
    final String _sql = "SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, duration, finished, hint_times, brush_count, paint_finish_times, total_path, finish_path, progress,rewarded,  image_type, source, recommend_item_id, recom_info FROM paint_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells the invalidation tracker which table's changes rerun the query;
    // false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"paint_data"}, false, new Callable<java.util.List<PaintDataEntity>>() {
      @Override
      public List<PaintDataEntity> call() throws Exception {
        // Each run opens a new cursor over the same bound statement and closes it in finally; the
        // statement itself stays alive for the next rerun.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PaintDataEntity> _result = new ArrayList<PaintDataEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PaintDataEntity _item;
            _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this Callable is garbage-collected, since the LiveData
      // may rerun the query at any time until then; releasing it after the first run would break
      // later reruns.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one row by item_id and returns the first match, or null when there is none. A null
  // itemId binds NULL, and item_id = NULL is never true in SQL, so that case always returns null.
  @Override
  public PaintDataEntity getById(final String itemId) {
    final String _sql = "SELECT * FROM paint_data WHERE item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final PaintDataEntity _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released right after the cursor closes, because this query runs only
      // once.
      _statement.release();
    }
  }

  // Returns ids of rows with finish_path above 0 or progress above 0, across every image_type,
  // unlike getInProgress, which keeps only image_type 0. There is no ORDER BY, so the order is
  // whatever SQLite returns.
  @Override
  public List<String> getInProgressIds() {
    final String _sql = "SELECT item_id FROM paint_data WHERE (finish_path > 0 OR progress > 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is item_id, the only selected column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns image_type 0 rows that are finished or have neither finished paths nor progress. For
  // example, a row with finished 1 and finish_path 12 is included, while one with finished 0,
  // finish_path 0 and progress 0.4 is not.
  @Override
  public List<PaintDataEntity> getNotStarted() {
    final String _sql = "SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, duration, finished, hint_times, brush_count, paint_finish_times, total_path, finish_path, progress, rewarded, image_type, source, recommend_item_id, recom_info FROM paint_data WHERE (finished = 1 OR (finish_path = 0 AND progress = 0)) AND image_type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PaintDataEntity> _result = new ArrayList<PaintDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaintDataEntity _item;
        _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns image_type 0 rows with finish_path above 0 or progress above 0, newest update_time
  // first. A row with finish_path 0 and progress 0.1 counts; one with both at 0 does not.
  @Override
  public List<PaintDataEntity> getInProgress() {
    final String _sql = "SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, duration, finished, hint_times, brush_count, paint_finish_times, total_path, finish_path, progress, rewarded, image_type, source, recommend_item_id, recom_info FROM paint_data WHERE (finish_path > 0 OR progress > 0) AND image_type = 0 ORDER BY update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PaintDataEntity> _result = new ArrayList<PaintDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaintDataEntity _item;
        _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData form of getInProgress with the same filter and order, rerun whenever paint_data
  // changes; like getAllLive, it releases the query only from finalize.
  @Override
  public LiveData<List<PaintDataEntity>> getInProgressLive() {
    final String _sql = "SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, duration, finished, hint_times, brush_count, paint_finish_times, total_path, finish_path, progress,rewarded,  image_type, source, recommend_item_id, recom_info FROM paint_data WHERE (finish_path > 0 OR progress > 0) AND image_type = 0 ORDER BY update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"paint_data"}, false, new Callable<List<PaintDataEntity>>() {
      @Override
      public List<PaintDataEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PaintDataEntity> _result = new ArrayList<PaintDataEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PaintDataEntity _item;
            _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns rows with unlocked 1 and image_type 1, newest update_time first; unlocked rows of
  // image_type 0 or 2 are left out.
  @Override
  public List<PaintDataEntity> getUnlocked() {
    final String _sql = "SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, duration, finished, hint_times, brush_count, paint_finish_times, total_path, finish_path, progress,rewarded,  image_type, source, recommend_item_id, recom_info FROM paint_data WHERE unlocked = 1 AND image_type = 1 ORDER BY update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PaintDataEntity> _result = new ArrayList<PaintDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaintDataEntity _item;
        _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sets image_type to type on each row whose item_id is in itemIds and returns how many rows
  // changed. Ids with no row add nothing to the count, and a duplicate id still updates its row
  // only once.
  @Override
  public int updateImageType(final int type, final String... itemIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE paint_data SET image_type = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE item_id IN (");
    final int _inputSize = itemIds.length;
    // Adds one comma-separated placeholder per id, so three ids give WHERE item_id IN (?,?,?);
    // because the SQL text depends on the number of ids, it is compiled anew on each call.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // type takes position 1, before the IN list, so the ids are bound from position 2 up to
    // itemIds.length + 1.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 2;
    for (String _item : itemIds) {
      // A null id binds NULL, which the IN test never matches.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound outside the transaction; only the update itself runs
    // inside it.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same filter and order as getInProgress, but for image_type 2 rows.
  @Override
  public List<PaintDataEntity> getInProgressType2() {
    final String _sql = "SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, duration, finished, hint_times, brush_count, paint_finish_times, total_path, finish_path, progress, rewarded, image_type, source, recommend_item_id, recom_info FROM paint_data WHERE (finish_path > 0 OR progress > 0) AND image_type = 2 ORDER BY update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PaintDataEntity> _result = new ArrayList<PaintDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaintDataEntity _item;
        _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns LiveData of the ids of finished image_type 2 rows, oldest update_time first, rerun
  // whenever paint_data changes.
  @Override
  public LiveData<List<String>> getFinishedIdsType2Live() {
    final String _sql = "SELECT item_id FROM paint_data WHERE finished = 1 AND image_type = 2 ORDER BY update_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"paint_data"}, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
