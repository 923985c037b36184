/*
 * Stores and reads PaintDataEntity rows in the paint_data table using Room's insertion and
 * deletion adapters, shared statements and cursors. Each write (insert, delete one, delete all,
 * image-type update) runs inside a database transaction. The transaction is marked successful only
 * after the statement runs, so an exception leaves it uncommitted. Reads either return a list or
 * entity on the calling thread, or return LiveData that reruns the query when the invalidation
 * tracker reports a change to paint_data. Every read that yields entities goes through one cursor
 * converter, which fills only the fields whose columns the query selected.
 */
package art.color.planet.paint.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import art.color.planet.paint.db.converter.DateConverter;
import art.color.planet.paint.db.entity.PaintDataEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PaintDataDao_Impl implements PaintDataDao {
  /**
   * Database used for transactions, compiling statements and the invalidation tracker; the
   * constructor builds the other three fields on it.
   */
  private final RoomDatabase __db;

  /**
   * Prepared INSERT OR REPLACE covering all 21 columns, reused by every insert call.
   */
  private final EntityInsertionAdapter<PaintDataEntity> __insertionAdapterOfPaintDataEntity;

  /**
   * Deletes by item_id alone; the passed entity's other fields are never read.
   */
  private final EntityDeletionOrUpdateAdapter<PaintDataEntity> __deletionAdapterOfPaintDataEntity;

  /**
   * Single DELETE statement that empties the table; each use must acquire it and release it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PaintDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaintDataEntity = new EntityInsertionAdapter<PaintDataEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order here fixes the bind indexes in bind(): item_id is 1 and recom_info is
        // 21, so adding or moving a column means changing both places together. OR REPLACE makes a
        // row that conflicts with an existing unique or primary key overwrite that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `paint_data` (`item_id`,`create_time`,`update_time`,`algo_version`,`thumb_url`,`url`,`unlocked`,`duration`,`finished`,`hint_times`,`brush_count`,`paint_finish_times`,`total_path`,`finish_path`,`paint_data`,`image_type`,`source`,`recommend_item_id`,`progress`,`rewarded`,`recom_info`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 21 placeholders from one entity; it is called once per entity that insert()
      // receives.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final PaintDataEntity value) {
        // bindString does not take null, so each nullable string column binds SQL NULL explicitly;
        // the same pattern repeats for algo_version, thumb_url, url and recommend_item_id.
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
        final int _tmp;
        // Booleans are stored as 1 or 0, and the converter reads any non-zero value back as true.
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
        // The paint data list is written as text produced by DateConverter; a null result is
        // stored as SQL NULL.
        final String _tmp_2 = DateConverter.toString(value.getPaintData());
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
        // Progress is written as a double but read back with getFloat, so only float precision
        // survives a round trip.
        stmt.bindDouble(19, value.getProgress());
        final int _tmp_3;
        _tmp_3 = value.isRewarded() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        // recom_info goes through the same converter to text, with a null result stored as SQL
        // NULL.
        final String _tmp_4 = DateConverter.toString(value.getRecomInfo());
        if (_tmp_4 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_4);
        }
      }
    };
    this.__deletionAdapterOfPaintDataEntity = new EntityDeletionOrUpdateAdapter<PaintDataEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches one key. If the entity's item id is null, NULL is bound, and because item_id =
        // NULL is never true in SQL, nothing is deleted.
        return "DELETE FROM `paint_data` WHERE `item_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final PaintDataEntity value) {
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemId());
        }
      }
    };
    // One compiled DELETE shared between deleteAll calls instead of being compiled each time.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM paint_data";
        return _query;
      }
    };
  }

  @Override
  public void insertPaintDataEntity(final PaintDataEntity... entity) {
    // Room check that rejects this blocking call when it is made from inside a suspending
    // transaction; every method here that runs SQL directly starts with it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity in the varargs is bound and inserted in turn within one transaction, so the
      // batch commits together or not at all; an empty array writes nothing.
      __insertionAdapterOfPaintDataEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePaintDataEntity(final PaintDataEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's item id and runs the DELETE; the affected-row count it returns
      // is dropped.
      __deletionAdapterOfPaintDataEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in the finally block after the
    // transaction ends, so the shared statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the row count it returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int updatePaintImageTypeByIds(final int type, final String... id) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built per call because the IN list length depends on how many ids are passed. For
    // type 2 and ids a, b and c the text is UPDATE paint_data SET image_type = ? WHERE item_id IN
    // (?,?,?). The type is bound at index 1 and the ids at 2, 3 and 4.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE paint_data SET image_type = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE item_id IN (");
    final int _inputSize = id.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
    // Ids start at index 2 because index 1 already holds the type.
    _argIndex = 2;
    for (String _item : id) {
      // A null id binds NULL and matches no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // Result is the number of rows whose image_type was set; an id with no matching row adds
      // nothing to it.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<PaintDataEntity>> queryAllPaintListData() {
    // Selects every column except paint_data, so entities from this query never get their paint
    // data set by the converter.
    final String _sql = "SELECT item_id, create_time, update_time, algo_version, thumb_url, url, unlocked, duration, finished, hint_times, brush_count, paint_finish_times, total_path, finish_path, progress,rewarded,  image_type, source, recommend_item_id, recom_info FROM paint_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable runs once at first and again after each invalidation of paint_data, while the
    // LiveData is active; false means it is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"paint_data"}, false, new Callable<List<PaintDataEntity>>() {
      @Override
      public List<PaintDataEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getCount sizes the list to the row count up front.
          final List<PaintDataEntity> _result = new ArrayList<PaintDataEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PaintDataEntity _item;
            _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, but the statement is kept for later reruns.
          _cursor.close();
        }
      }

      // The statement is released only when this Callable is garbage-collected, since every rerun
      // needs it still bound.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public PaintDataEntity queryPaintDataEntityById(final String id) {
    // SELECT * also brings in paint_data, so this is the only read here that fills the entity's
    // paint data list.
    final String _sql = "SELECT * FROM paint_data WHERE item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final PaintDataEntity _result;
      // Only the first row is mapped; when no row matches, null is returned.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released right after the single run, unlike the LiveData queries.
      _statement.release();
    }
  }

  @Override
  public List<PaintDataEntity> queryProgressedPaintDataEntity() {
    // Started rows (finish_path or progress above zero) with image_type 0, newest update_time
    // first, read synchronously on the calling thread.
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

  @Override
  public List<PaintDataEntity> queryProgressedTopicPaintDataEntity() {
    // Same filter and order as queryProgressedPaintDataEntity, but for image_type 2.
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

  @Override
  public LiveData<List<PaintDataEntity>> queryMePaintDataEntity() {
    // Same rows and order as queryProgressedPaintDataEntity, delivered as LiveData that refreshes
    // when paint_data changes.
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

  @Override
  public List<PaintDataEntity> queryUnlockedMyPhotoPaintDataEntity() {
    // Unlocked rows with image_type 1, newest update_time first.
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

  @Override
  public List<PaintDataEntity> queryPaintDataEntityForCompletedAndImage() {
    // Rows with image_type 0 that are either finished or not begun at all (finish_path and
    // progress both 0). With no ORDER BY, the row order is whatever SQLite returns.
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

  @Override
  public LiveData<List<String>> queryTopicFinishedPaintDataId() {
    // Ids only, oldest update_time first, of finished rows with image_type 2.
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
            // Index 0 is item_id, the only selected column, so no converter is needed.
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

  @Override
  public List<String> queryStartedPaintIds() {
    // Ids of every started row, whatever its image_type, in no set order.
    final String _sql = "SELECT item_id FROM paint_data WHERE (finish_path > 0 OR progress > 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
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
      _statement.release();
    }
  }

  /**
   * Maps the cursor's current row onto a new PaintDataEntity; the caller must already have moved
   * the cursor onto a row. Column indexes are looked up by name again for every row.
   */
  private PaintDataEntity __entityCursorConverter_artColorPlanetPaintDbEntityPaintDataEntity(
      @NonNull final Cursor cursor) {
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
    // Every field starts from the no-argument constructor's value and is overwritten only when its
    // column is present.
    final PaintDataEntity _entity = new PaintDataEntity();
    // getColumnIndex returns -1 for a column the query did not select, and each guard then skips
    // that field.
    if (_cursorIndexOfItemId != -1) {
      final String _tmpItemId;
      _tmpItemId = cursor.getString(_cursorIndexOfItemId);
      _entity.setItemId(_tmpItemId);
    }
    if (_cursorIndexOfCreateTime != -1) {
      final long _tmpCreateTime;
      _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
      _entity.setCreateTime(_tmpCreateTime);
    }
    if (_cursorIndexOfUpdateTime != -1) {
      final long _tmpUpdateTime;
      _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
      _entity.setUpdateTime(_tmpUpdateTime);
    }
    if (_cursorIndexOfAlgoVersion != -1) {
      final String _tmpAlgoVersion;
      _tmpAlgoVersion = cursor.getString(_cursorIndexOfAlgoVersion);
      _entity.setAlgoVersion(_tmpAlgoVersion);
    }
    if (_cursorIndexOfThumbUrl != -1) {
      final String _tmpThumbUrl;
      _tmpThumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
      _entity.setThumbUrl(_tmpThumbUrl);
    }
    if (_cursorIndexOfUrl != -1) {
      final String _tmpUrl;
      _tmpUrl = cursor.getString(_cursorIndexOfUrl);
      _entity.setUrl(_tmpUrl);
    }
    if (_cursorIndexOfUnlocked != -1) {
      final boolean _tmpUnlocked;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfUnlocked);
      // A stored 1 or any other non-zero value becomes true; 0 becomes false.
      _tmpUnlocked = _tmp != 0;
      _entity.setUnlocked(_tmpUnlocked);
    }
    if (_cursorIndexOfDuration != -1) {
      final long _tmpDuration;
      _tmpDuration = cursor.getLong(_cursorIndexOfDuration);
      _entity.setDuration(_tmpDuration);
    }
    if (_cursorIndexOfFinished != -1) {
      final boolean _tmpFinished;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfFinished);
      _tmpFinished = _tmp_1 != 0;
      _entity.setFinished(_tmpFinished);
    }
    if (_cursorIndexOfHintTimes != -1) {
      final int _tmpHintTimes;
      _tmpHintTimes = cursor.getInt(_cursorIndexOfHintTimes);
      _entity.setHintTimes(_tmpHintTimes);
    }
    if (_cursorIndexOfBrushCount != -1) {
      final int _tmpBrushCount;
      _tmpBrushCount = cursor.getInt(_cursorIndexOfBrushCount);
      _entity.setBrushCount(_tmpBrushCount);
    }
    if (_cursorIndexOfPaintFinishTimes != -1) {
      final int _tmpPaintFinishTimes;
      _tmpPaintFinishTimes = cursor.getInt(_cursorIndexOfPaintFinishTimes);
      _entity.setPaintFinishTimes(_tmpPaintFinishTimes);
    }
    if (_cursorIndexOfTotalPath != -1) {
      final int _tmpTotalPath;
      _tmpTotalPath = cursor.getInt(_cursorIndexOfTotalPath);
      _entity.setTotalPath(_tmpTotalPath);
    }
    if (_cursorIndexOfFinishPath != -1) {
      final int _tmpFinishPath;
      _tmpFinishPath = cursor.getInt(_cursorIndexOfFinishPath);
      _entity.setFinishPath(_tmpFinishPath);
    }
    if (_cursorIndexOfPaintData != -1) {
      final String _tmp_2;
      _tmp_2 = cursor.getString(_cursorIndexOfPaintData);
      // The stored text is turned back into the list by DateConverter.toList, the reverse of
      // DateConverter.toString in bind().
      _entity.setPaintData(DateConverter.toList(_tmp_2));
    }
    if (_cursorIndexOfImageType != -1) {
      final int _tmpImageType;
      _tmpImageType = cursor.getInt(_cursorIndexOfImageType);
      _entity.setImageType(_tmpImageType);
    }
    if (_cursorIndexOfSource != -1) {
      final int _tmpSource;
      _tmpSource = cursor.getInt(_cursorIndexOfSource);
      _entity.setSource(_tmpSource);
    }
    if (_cursorIndexOfRecommendItemId != -1) {
      final String _tmpRecommendItemId;
      _tmpRecommendItemId = cursor.getString(_cursorIndexOfRecommendItemId);
      _entity.setRecommendItemId(_tmpRecommendItemId);
    }
    if (_cursorIndexOfProgress != -1) {
      final float _tmpProgress;
      // The double written by bindDouble is read back narrowed to float.
      _tmpProgress = cursor.getFloat(_cursorIndexOfProgress);
      _entity.setProgress(_tmpProgress);
    }
    if (_cursorIndexOfRewarded != -1) {
      final boolean _tmpRewarded;
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfRewarded);
      _tmpRewarded = _tmp_3 != 0;
      _entity.setRewarded(_tmpRewarded);
    }
    if (_cursorIndexOfRecomInfo != -1) {
      final String _tmp_4;
      _tmp_4 = cursor.getString(_cursorIndexOfRecomInfo);
      // recom_info text is turned back into its object form by DateConverter.toRecommendInfo.
      _entity.setRecomInfo(DateConverter.toRecommendInfo(_tmp_4));
    }
    return _entity;
  }
}
