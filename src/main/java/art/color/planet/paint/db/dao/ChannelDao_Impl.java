/*
 * Implements ChannelDao against a RoomDatabase. The constructor builds one insertion adapter and
 * two shared delete statements, and every later call reuses them. Writes run inside a database
 * transaction. Reads run a query through a cursor and map each row to a ChannelDataEntity with a
 * private converter. The channel_data column holds JSON written by Converters.channelDataToJson
 * and read by jsonToChannelData. replaceAll opens an outer transaction that the nested
 * transactions of deleteAll and insert join, so the whole replacement commits at once.
 */
package art.color.planet.paint.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import art.color.planet.paint.db.converter.Converters;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.remote.model.PaintChannelItem;

import java.util.ArrayList;
import java.util.List;

public final class ChannelDao_Impl extends ChannelDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement: a row that conflicts on a unique key is removed and the
   * new row is written.
   */
  private final EntityInsertionAdapter<ChannelDataEntity> __insertionAdapterOfChannelDataEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByChannelId;

  public ChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelDataEntity = new EntityInsertionAdapter<ChannelDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `channel_data` (`channel_id`,`channel_data`,`data_version_code`,`cursor`,`order_id`,`request_date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelDataEntity value) {
        if (value.getChannelId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChannelId());
        }
        final String _tmp;
        _tmp = Converters.channelDataToJson(value.getChannelData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // Version code, cursor and order id are bound as integers with no null case.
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
    // Shared statements are compiled once, handed out by acquire and returned by release, so
    // repeated deletes reuse one prepared query.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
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
  public void insert(ChannelDataEntity... entity) {
    // Room checks that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction makes an insert of several entities all-or-nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelDataEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back to the shared slot even when the delete throws.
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

  @Override
  public void deleteByChannelId(String channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChannelId.acquire();
    // In SQL, channel_id = NULL never matches, so a null id deletes no rows.
    if (channelId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, channelId);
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
  public void replaceAll(List<ChannelDataEntity> dataEntities) {
    // Beginning here makes the nested transactions inside deleteAll and insert part of this one.
    // The work commits only if every level marks success.
    __db.beginTransaction();
    try {
      super.replaceAll(dataEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChannelDataEntity> getAll() {
    final String _sql = "SELECT * FROM channel_data ORDER BY order_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized by the row count, and rows arrive in ascending order_id.
      final List<ChannelDataEntity> _result = new ArrayList<ChannelDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
  public ChannelDataEntity getByChannelId(String channelId) {
    final String _sql = "SELECT * FROM channel_data WHERE channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ChannelDataEntity _result;
      // Only the first matching row is used, and no match returns null.
      if(_cursor.moveToFirst()) {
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
    // getColumnIndex returns -1 for a column missing from the result, and that field then keeps
    // the entity's default value.
    final int _cursorIndexOfChannelId = cursor.getColumnIndex("channel_id");
    final int _cursorIndexOfChannelData = cursor.getColumnIndex("channel_data");
    final int _cursorIndexOfDataVersionCode = cursor.getColumnIndex("data_version_code");
    final int _cursorIndexOfCursor = cursor.getColumnIndex("cursor");
    final int _cursorIndexOfOrderId = cursor.getColumnIndex("order_id");
    final int _cursorIndexOfRequestDate = cursor.getColumnIndex("request_date");
    final art.color.planet.paint.db.entity.ChannelDataEntity _entity = new art.color.planet.paint.db.entity.ChannelDataEntity();
    if (_cursorIndexOfChannelId != -1) {
      final String _tmpChannelId;
      _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
      _entity.setChannelId(_tmpChannelId);
    }
    if (_cursorIndexOfChannelData != -1) {
      final String _tmpChannelData;
      _tmpChannelData = cursor.getString(_cursorIndexOfChannelData);
      final PaintChannelItem _tmpChannelData_1;
      // The JSON text becomes a PaintChannelItem, and a NULL column gives null.
      _tmpChannelData_1 = Converters.jsonToChannelData(_tmpChannelData);
      _entity.setChannelData(_tmpChannelData_1);
    }
    if (_cursorIndexOfDataVersionCode != -1) {
      final long _tmpDataVersionCode;
      _tmpDataVersionCode = cursor.getLong(_cursorIndexOfDataVersionCode);
      _entity.setDataVersionCode(_tmpDataVersionCode);
    }
    if (_cursorIndexOfCursor != -1) {
      final long _tmpCursor;
      _tmpCursor = cursor.getLong(_cursorIndexOfCursor);
      _entity.setCursor(_tmpCursor);
    }
    if (_cursorIndexOfOrderId != -1) {
      final int _tmpOrderId;
      _tmpOrderId = cursor.getInt(_cursorIndexOfOrderId);
      _entity.setOrderId(_tmpOrderId);
    }
    if (_cursorIndexOfRequestDate != -1) {
      final String _tmpRequestDate;
      _tmpRequestDate = cursor.getString(_cursorIndexOfRequestDate);
      _entity.setRequestDate(_tmpRequestDate);
    }
    return _entity;
  }
}
