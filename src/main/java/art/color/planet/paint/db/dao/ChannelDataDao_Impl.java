/*
 * Room's implementation of ChannelDataDao. It prepares the insert and delete statements once in
 * the constructor and binds arguments on each call. Every write runs inside a database
 * transaction; shared statements are acquired before use and released in finally. Reads map each
 * cursor row into a ChannelDataEntity by column name. The channel_data column holds JSON produced
 * and parsed by DateConverter.
 */
package art.color.planet.paint.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import art.color.planet.paint.db.converter.DateConverter;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.request.bean.PaintChannelItemData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ChannelDataDao_Impl extends ChannelDataDao {
  private final RoomDatabase __db;

  /**
   * Its statement uses INSERT OR REPLACE, matching the REPLACE conflict strategy declared on the
   * abstract method.
   */
  private final EntityInsertionAdapter<ChannelDataEntity> __insertionAdapterOfChannelDataEntity;

  /**
   * SharedSQLiteStatement reuses one compiled statement; each acquire must be matched by a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChannelData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByChannelId;

  public ChannelDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelDataEntity = new EntityInsertionAdapter<ChannelDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Six placeholders in a fixed column order; the bind indexes 1 to 6 below must follow it.
        return "INSERT OR REPLACE INTO `channel_data` (`channel_id`,`channel_data`,`data_version_code`,`cursor`,`order_id`,`request_date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelDataEntity value) {
        // Null strings are bound as SQL NULL because bindString does not accept null.
        if (value.getChannelId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChannelId());
        }
        final String _tmp;
        // The channel data is stored as its Gson JSON text.
        _tmp = DateConverter.toString(value.getChannelData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getDataVersionCode());
        stmt.bindLong(4, value.getCursor());
        stmt.bindLong(5, value.getOrderId());
        if (value.getRequestDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRequestDate());
        }
      }
    };
    this.__preparedStmtOfDeleteAllChannelData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channel_data";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByChannelId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channel_data WHERE channel_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertChannelDataEntity(ChannelDataEntity... entities) {
    __db.assertNotSuspendingTransaction();
    // When called from updateChannelData, this transaction nests inside the outer one and commits
    // only when the outer transaction ends successfully.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelDataEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected void deleteAllChannelData() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so it is returned
    // for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllChannelData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllChannelData.release(_stmt);
    }
  }

  @Override
  public void updateChannelData(List<ChannelDataEntity> entities) {
    // Wraps the base class's delete-then-insert in one transaction. setTransactionSuccessful is
    // reached only if both steps return, otherwise both are rolled back.
    __db.beginTransaction();
    try {
      super.updateChannelData(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByChannelId(String channelID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChannelId.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL, and "channel_id = NULL" matches no row in SQL, so nothing is
    // deleted.
    if (channelID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByChannelId.release(_stmt);
    }
  }

  @Override
  public List<ChannelDataEntity> getChannelDataList() {
    final String _sql = "SELECT * FROM channel_data ORDER BY order_id ASC";
    // Zero arguments; the query object goes back to Room's pool in finally, after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized to the row count, then filled in the ORDER BY order_id order.
      final List<ChannelDataEntity> _result = new ArrayList<ChannelDataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelDataEntity _item;
        _item = __entityCursorConverter_artColorPlanetPaintDbEntityChannelDataEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChannelDataEntity queryChannelDataEntityById(String channelID) {
    final String _sql = "SELECT * FROM channel_data WHERE channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id matches no row, so the method returns null.
    if (channelID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ChannelDataEntity _result;
      // Only the first matching row is read; no row gives null.
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_artColorPlanetPaintDbEntityChannelDataEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private ChannelDataEntity __entityCursorConverter_artColorPlanetPaintDbEntityChannelDataEntity(
      Cursor cursor) {
    // Columns are found by name. A missing column gives -1 and leaves that field at the entity's
    // default, so the mapping does not depend on column order.
    final int _cursorIndexOfChannelId = cursor.getColumnIndex("channel_id");
    final int _cursorIndexOfChannelData = cursor.getColumnIndex("channel_data");
    final int _cursorIndexOfDataVersionCode = cursor.getColumnIndex("data_version_code");
    final int _cursorIndexOfCursor = cursor.getColumnIndex("cursor");
    final int _cursorIndexOfOrderId = cursor.getColumnIndex("order_id");
    final int _cursorIndexOfRequestDate = cursor.getColumnIndex("request_date");
    final ChannelDataEntity _res = new ChannelDataEntity();
    if (_cursorIndexOfChannelId != -1) {
      final String _tmpChannelId;
      _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
      _res.setChannelId(_tmpChannelId);
    }
    if (_cursorIndexOfChannelData != -1) {
      final PaintChannelItemData _tmpChannelData;
      final String _tmp;
      _tmp = cursor.getString(_cursorIndexOfChannelData);
      // A NULL column reaches Gson as null text and yields null channel data.
      _tmpChannelData = DateConverter.toPaintChannelItemData(_tmp);
      _res.setChannelData(_tmpChannelData);
    }
    if (_cursorIndexOfDataVersionCode != -1) {
      final long _tmpDataVersionCode;
      _tmpDataVersionCode = cursor.getLong(_cursorIndexOfDataVersionCode);
      _res.setDataVersionCode(_tmpDataVersionCode);
    }
    if (_cursorIndexOfCursor != -1) {
      final long _tmpCursor;
      _tmpCursor = cursor.getLong(_cursorIndexOfCursor);
      _res.setCursor(_tmpCursor);
    }
    if (_cursorIndexOfOrderId != -1) {
      final int _tmpOrderId;
      // Read as int even though it is bound with bindLong.
      _tmpOrderId = cursor.getInt(_cursorIndexOfOrderId);
      _res.setOrderId(_tmpOrderId);
    }
    if (_cursorIndexOfRequestDate != -1) {
      final String _tmpRequestDate;
      _tmpRequestDate = cursor.getString(_cursorIndexOfRequestDate);
      _res.setRequestDate(_tmpRequestDate);
    }
    return _res;
  }
}
