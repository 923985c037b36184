/*
 * Reads and writes rows of the paint_list_data table through the Room database handed to the
 * constructor. The constructor prepares two reusable statements: an INSERT OR REPLACE adapter that
 * binds the six entity fields, and a DELETE limited to one channel_id. The cursor converter turns
 * each result row back into a PaintListDataEntity. Every write runs inside a begin,
 * setTransactionSuccessful, end block, so a thrown exception rolls it back. The recom_info column
 * holds a string made by DateConverter, which is parsed back on read.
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
import art.color.planet.paint.db.entity.PaintListDataEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PaintListDataDao_Impl extends PaintListDataDao {
    private final RoomDatabase __db;

    // Binds one entity per execution. A row whose key collides with an existing row replaces that
    // row instead of failing.
    private final EntityInsertionAdapter<PaintListDataEntity> __insertionAdapterOfPaintListDataEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllPaintListData;

    public PaintListDataDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPaintListDataEntity = new EntityInsertionAdapter<PaintListDataEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `paint_list_data` (`item_id`,`channel_id`,`url`,`thumb_url`,`is_new`,`recom_info`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PaintListDataEntity value) {
                // Slot numbers follow the column list in createQuery: 1 is item_id and 6 is
                // recom_info. Reordering either side without the other misaligns every value.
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
                // is_new is a primitive int, so it is always bound as a number and never as NULL.
                stmt.bindLong(5, value.getIsNew());
                // recomInfo is turned into text by DateConverter. A null result is stored as NULL
                // in recom_info.
                final String _tmp = DateConverter.toString(value.recomInfo);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
            }
        };
        // Deletes every row of one channel_id, not the whole table.
        this.__preparedStmtOfDeleteAllPaintListData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM paint_list_data WHERE channel_id = ?";
                return _query;
            }
        };
    }

    // Maps the cursor's current row to a new entity, looking each column up by name.
    // getColumnIndex returns -1 for a column missing from the result, and that field then keeps
    // the value the constructor gave it. A narrower SELECT therefore still converts without
    // throwing.
    private PaintListDataEntity __entityCursorConverter_artColorPlanetPaintDbEntityPaintListDataEntity(
            Cursor cursor) {
        final int _cursorIndexOfItemId = cursor.getColumnIndex("item_id");
        final int _cursorIndexOfChannelId = cursor.getColumnIndex("channel_id");
        final int _cursorIndexOfUrl = cursor.getColumnIndex("url");
        final int _cursorIndexOfThumbUrl = cursor.getColumnIndex("thumb_url");
        final int _cursorIndexOfIsNew = cursor.getColumnIndex("is_new");
        final int _cursorIndexOfRecomInfo = cursor.getColumnIndex("recom_info");
        final PaintListDataEntity _tmpEntity;
        _tmpEntity = new PaintListDataEntity();
        if (_cursorIndexOfItemId != -1) {
            final String _tmpItemId;
            _tmpItemId = cursor.getString(_cursorIndexOfItemId);
            _tmpEntity.setItemId(_tmpItemId);
        }
        if (_cursorIndexOfChannelId != -1) {
            final String _tmpChannelId;
            _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
            _tmpEntity.setChannelId(_tmpChannelId);
        }
        if (_cursorIndexOfUrl != -1) {
            final String _tmpUrl;
            _tmpUrl = cursor.getString(_cursorIndexOfUrl);
            _tmpEntity.setUrl(_tmpUrl);
        }
        if (_cursorIndexOfThumbUrl != -1) {
            final String _tmpThumbUrl;
            _tmpThumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
            _tmpEntity.setThumbUrl(_tmpThumbUrl);
        }
        if (_cursorIndexOfIsNew != -1) {
            final int _tmpIsNew;
            _tmpIsNew = cursor.getInt(_cursorIndexOfIsNew);
            _tmpEntity.setIsNew(_tmpIsNew);
        }
        if (_cursorIndexOfRecomInfo != -1) {
            _tmpEntity.recomInfo = DateConverter.toRecommendInfo(cursor.getString(_cursorIndexOfRecomInfo));
        }
        return _tmpEntity;
    }

    @Override
    public void deleteAllPaintListData(final String channelId) {
        // Rejects this blocking call when it runs inside a suspending Room transaction.
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled DELETE. It is released in the finally below so the next
        // caller can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPaintListData.acquire();
        int _argIndex = 1;
        // A null channelId binds NULL, and channel_id = NULL is never true in SQL, so nothing is
        // deleted.
        if (channelId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, channelId);
        }
        __db.beginTransaction();
        try {
            // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // delete back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllPaintListData.release(_stmt);
        }
    }

    @Override
    public List<PaintListDataEntity> getPaintListDataListByChannelId(final String channelId) {
        final String _sql = "SELECT * FROM paint_list_data WHERE channel_id = ?";
        // Acquires a pooled query with one argument slot. The finally block returns it to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As with the delete, a null channelId matches no row, and the result is an empty list.
        if (channelId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, channelId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The row count presizes the list. An empty result gives an empty list, never null.
            final List<PaintListDataEntity> _result = new ArrayList<PaintListDataEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final PaintListDataEntity _item;
                _item = __entityCursorConverter_artColorPlanetPaintDbEntityPaintListDataEntity(cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertPaintListDataEntity(final PaintListDataEntity... paintListDataEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPaintListDataEntity.insert(paintListDataEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updatePaintListData(List<PaintListDataEntity> paintListDataEntityList) {
        // Runs the superclass version inside one transaction. All of its database work commits
        // together, or none of it does if it throws.
        __db.beginTransaction();
        try {
            super.updatePaintListData(paintListDataEntityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertPaintListDataEntity(List<PaintListDataEntity> paintListDataEntityList) {
        // Like the varargs overload but takes a list. The whole batch is one transaction, so one
        // failing row leaves none inserted.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPaintListDataEntity.insert(paintListDataEntityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
