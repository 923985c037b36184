/*
 * Implements DailyDao on a RoomDatabase. The constructor builds one insertion adapter and one
 * shared delete statement, and later calls reuse them. Writes run inside transactions, and getAll
 * maps each cursor row to a DailyDataEntity. The items column holds a JSON list of PaintItem
 * written by Converters.itemsToJson and read back by jsonToItems.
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
import art.color.planet.paint.db.entity.DailyDataEntity;
import art.color.planet.paint.remote.model.PaintItem;

import java.util.ArrayList;
import java.util.List;

public final class DailyDao_Impl extends DailyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DailyDataEntity> __insertionAdapterOfDailyDataEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DailyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDailyDataEntity = new EntityInsertionAdapter<DailyDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `daily_data` (`date`,`items`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DailyDataEntity value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        final String _tmp;
        // An empty or null item list becomes "", so this path never writes NULL. That value reads
        // back as null items.
        _tmp = Converters.itemsToJson(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM daily_data";
        return _query;
      }
    };
  }

  @Override
  public void insert(DailyDataEntity... entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDailyDataEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before and released after the transaction, so the shared statement
    // is returned even if the delete throws.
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
  public List<DailyDataEntity> getAll() {
    // date is bound as text, so DESC sorts it as text. The latest day comes first only if the date
    // strings sort in time order.
    final String _sql = "SELECT * FROM daily_data ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DailyDataEntity> _result = new ArrayList<DailyDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DailyDataEntity _item;
        _item = __entityCursorConverter_artColorPlanetPaintDbEntityDailyDataEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private DailyDataEntity __entityCursorConverter_artColorPlanetPaintDbEntityDailyDataEntity(
      Cursor cursor) {
    // A column missing from the result gives -1, and the constructor then receives null for that
    // field.
    final int _cursorIndexOfDate = cursor.getColumnIndex("date");
    final int _cursorIndexOfItems = cursor.getColumnIndex("items");
    final String _tmpDate;
    if (_cursorIndexOfDate == -1) {
      _tmpDate = null;
    } else {
      _tmpDate = cursor.getString(_cursorIndexOfDate);
    }
    final List<PaintItem> _tmpItems;
    if (_cursorIndexOfItems == -1) {
      _tmpItems = null;
    } else {
      final String _tmp;
      _tmp = cursor.getString(_cursorIndexOfItems);
      // Empty or malformed JSON yields null items.
      _tmpItems = Converters.jsonToItems(_tmp);
    }
    // The entity is built through the two-argument constructor rather than through setters.
    return new art.color.planet.paint.db.entity.DailyDataEntity(_tmpDate,_tmpItems);
  }
}
