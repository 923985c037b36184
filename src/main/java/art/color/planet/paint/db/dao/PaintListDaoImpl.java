/*
 * Implements PaintListDao over the paint_list_data table through a RoomDatabase. Upserts go
 * through one INSERT OR REPLACE adapter shared by insertList and insertArray, and channel deletes
 * go through a reusable prepared statement. getByChannel maps rows back to entities with a cursor
 * converter. replaceByChannel wraps the parent's delete-then-insert in one outer transaction, so
 * the inner calls' own transactions nest inside it.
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
import art.color.planet.paint.db.entity.PaintListDataEntity;
import art.color.planet.paint.remote.model.PaintRecommendInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PaintListDaoImpl extends PaintListDao {
  private final RoomDatabase __db;

  // Shared by insertList and insertArray; rows that conflict on a key are replaced rather than
  // rejected.
  private final EntityInsertionAdapter<PaintListDataEntity> __insertionAdapterOfPaintListDataEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByChannel;

  public PaintListDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaintListDataEntity = new EntityInsertionAdapter<PaintListDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Column order fixes bind positions 1 to 6 in bind below; recom_info is the sixth.
        return "INSERT OR REPLACE INTO `paint_list_data` (`item_id`,`channel_id`,`url`,`thumb_url`,`is_new`,`recom_info`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaintListDataEntity value) {
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemId());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbUrl());
        }
        // is_new is stored as an integer, exactly as the entity holds it.
        stmt.bindLong(5, value.getIsNew());
        final String _tmp;
        // recomInfo is read straight from the field and stored as the string
        // Converters.cursorInfoToJson returns, or as NULL when that is null.
        _tmp = Converters.cursorInfoToJson(value.recomInfo);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
      }
    };
    // Takes one channel id per use; deleteByChannel acquires it, binds the id and releases it
    // around each call.
    this.__preparedStmtOfDeleteByChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM paint_list_data WHERE channel_id = ?";
        return _query;
      }
    };
  }

  // Fills one entity from the current row, setting a field only when its column is present in the
  // cursor, so a missing column leaves that field at its default.
  private PaintListDataEntity __entityCursorConverter_artColorPlanetPaintDbEntityPaintListDataEntity(
      @androidx.annotation.NonNull final Cursor cursor) {
    final int _cursorIndexOfItemId = cursor.getColumnIndex("item_id");
    final int _cursorIndexOfChannelId = cursor.getColumnIndex("channel_id");
    final int _cursorIndexOfUrl = cursor.getColumnIndex("url");
    final int _cursorIndexOfThumbUrl = cursor.getColumnIndex("thumb_url");
    final int _cursorIndexOfIsNew = cursor.getColumnIndex("is_new");
    final int _cursorIndexOfRecomInfo = cursor.getColumnIndex("recom_info");
    final PaintListDataEntity _entity = new PaintListDataEntity();
    final String _tmpItemId;
    if (_cursorIndexOfItemId != -1) {
      _tmpItemId = cursor.getString(_cursorIndexOfItemId);
      _entity.setItemId(_tmpItemId);
    }
    final String _tmpChannelId;
    if (_cursorIndexOfChannelId != -1) {
      _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
      _entity.setChannelId(_tmpChannelId);
    }
    final String _tmpUrl;
    if (_cursorIndexOfUrl != -1) {
      _tmpUrl = cursor.getString(_cursorIndexOfUrl);
      _entity.setUrl(_tmpUrl);
    }
    final String _tmpThumbUrl;
    if (_cursorIndexOfThumbUrl != -1) {
      _tmpThumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
      _entity.setThumbUrl(_tmpThumbUrl);
    }
    final int _tmpIsNew;
    if (_cursorIndexOfIsNew != -1) {
      _tmpIsNew = cursor.getInt(_cursorIndexOfIsNew);
      _entity.setIsNew(_tmpIsNew);
    }
    final PaintRecommendInfo _tmpRecomInfo;
    final String _tmp;
    if (_cursorIndexOfRecomInfo != -1) {
      _tmp = cursor.getString(_cursorIndexOfRecomInfo);
      _tmpRecomInfo = Converters.jsonToCursorInfo(_tmp);
      _entity.recomInfo = _tmpRecomInfo;
    }
    return _entity;
  }

  // Stores every item in one transaction; an exception partway through the list rolls back the
  // items already written.
  @Override
  public void insertList(final List<PaintListDataEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaintListDataEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row of the channel. A null channelId binds NULL, which matches no row, so
  // nothing is deleted. The statement is released in finally even if the delete fails.
  @Override
  public void deleteByChannel(final String channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChannel.acquire();
    int _argIndex = 1;
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByChannel.release(_stmt);
    }
  }

  @Override
  public void insertArray(final PaintListDataEntity... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaintListDataEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns all rows of the channel in cursor order, or an empty list when there are none or
  // channelId is null.
  @Override
  public List<PaintListDataEntity> getByChannel(final String channelId) {
    final String _sql = "SELECT * FROM paint_list_data WHERE channel_id = ?";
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
      final List<PaintListDataEntity> _result = new ArrayList<PaintListDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaintListDataEntity _item;
        _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintListDataEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the parent's delete and insert inside one transaction. The inner deleteByChannel and
  // insertArray start nested transactions, so the work is committed only here. If the insert
  // throws, the delete is undone too and the old rows remain.
  @Override
  public void replaceByChannel(final List<PaintListDataEntity> items) {
    __db.beginTransaction();
    try {
      super.replaceByChannel(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
