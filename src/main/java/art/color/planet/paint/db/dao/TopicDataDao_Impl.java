/*
 * Implements TopicDataDao against the Room database passed to the constructor. Inserts bind
 * sixteen columns through an INSERT OR REPLACE adapter. The thumbnail list and the name and
 * description values are stored as text via DateConverter, the image data as a blob, and the
 * unlocked flag as 1 or 0; the cursor converter reverses each of these on read. All three queries
 * share that converter: two build ordered lists, and the lookup by id returns the first row or
 * null. Each write runs inside a transaction, and the list insert nests the varargs insert's
 * transaction inside its own.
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
import art.color.planet.paint.db.entity.TopicDataEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TopicDataDao_Impl extends TopicDataDao {
    private final RoomDatabase __db;

    /**
     * Binds one entity per execution. A row colliding on the table's key replaces the stored row,
     * so re-inserting a topic overwrites all sixteen columns, including unlocked.
     */
    private final EntityInsertionAdapter<TopicDataEntity> __insertionAdapterOfTopicDataEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public TopicDataDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTopicDataEntity = new EntityInsertionAdapter<TopicDataEntity>(__db) {
            @Override
            public String createQuery() {
                // The sixteen column names fix the slot numbers used in bind. Adding a column
                // means changing both together.
                return "INSERT OR REPLACE INTO `topic_data` (`id`,`price`,`close_time`,`img_count`,`hot`,`thumb_urls`,`name`,`description`,`imgs`,`imgs_data`,`unlocked`,`unlocked_time`,`order_id`,`last_topic_url`,`create_time`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TopicDataEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                // price, img_count and hot are primitives, so they are never bound as NULL.
                stmt.bindLong(2, value.getPrice());
                if (value.getCloseTime() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCloseTime());
                }
                stmt.bindLong(4, value.getImageCount());
                stmt.bindLong(5, value.getHot());
                // The thumbnail list is turned into one string. A null result is stored as NULL.
                final String _tmp = DateConverter.toString(value.getThumbUrlList());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                // name and description are written as text by DateConverter and read back with
                // toMap in the converter below.
                final String _tmp_1 = DateConverter.toString(value.getName());
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                final String _tmp_2 = DateConverter.toString(value.getDescription());
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                if (value.getImgs() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImgs());
                }
                if (value.getImgsData() == null) {
                    stmt.bindNull(10);
                } else {
                    // imgs_data holds raw bytes and is bound as a blob rather than text.
                    stmt.bindBlob(10, value.getImgsData());
                }
                // The boolean is stored as 1 or 0. queryUnlockedTopicDataEntityList relies on this
                // by filtering on unlocked = 1.
                final int _tmp_3 = value.isUnlocked() ? 1 : 0;
                stmt.bindLong(11, _tmp_3);
                // unlocked_time, order_id and the two timestamps are also primitives and are
                // always bound as numbers.
                stmt.bindLong(12, value.getUnlockedTime());
                stmt.bindLong(13, value.getOrderId());
                if (value.getLastTopicUrl() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getLastTopicUrl());
                }
                stmt.bindLong(15, value.getCreateTime());
                stmt.bindLong(16, value.getUpdateTime());
            }
        };
        // A shared whole-table DELETE, compiled once and reused on each deleteAll.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM topic_data";
                return _query;
            }
        };
    }

    /**
     * Builds a TopicDataEntity from the cursor's current row, finding each column by name. When a
     * column is missing from the result, getColumnIndex gives -1 and the field keeps the value the
     * constructor gave it, so a partial projection still converts.
     */
    private TopicDataEntity __entityCursorConverter_artColorPlanetPaintDbEntityTopicDataEntity(
            Cursor cursor) {
        final int _cursorIndexOfId = cursor.getColumnIndex("id");
        final int _cursorIndexOfPrice = cursor.getColumnIndex("price");
        final int _cursorIndexOfCloseTime = cursor.getColumnIndex("close_time");
        final int _cursorIndexOfImageCount = cursor.getColumnIndex("img_count");
        final int _cursorIndexOfHot = cursor.getColumnIndex("hot");
        final int _cursorIndexOfThumbUrlList = cursor.getColumnIndex("thumb_urls");
        final int _cursorIndexOfName = cursor.getColumnIndex("name");
        final int _cursorIndexOfDescription = cursor.getColumnIndex("description");
        final int _cursorIndexOfImgs = cursor.getColumnIndex("imgs");
        final int _cursorIndexOfImgsData = cursor.getColumnIndex("imgs_data");
        final int _cursorIndexOfIsUnlocked = cursor.getColumnIndex("unlocked");
        final int _cursorIndexOfUnlockedTime = cursor.getColumnIndex("unlocked_time");
        final int _cursorIndexOfOrderId = cursor.getColumnIndex("order_id");
        final int _cursorIndexOfLastTopicUrl = cursor.getColumnIndex("last_topic_url");
        final int _cursorIndexOfCreateTime = cursor.getColumnIndex("create_time");
        final int _cursorIndexOfUpdateTime = cursor.getColumnIndex("update_time");
        final TopicDataEntity _tmpEntity;
        _tmpEntity = new TopicDataEntity();
        if (_cursorIndexOfId != -1) {
            final String _tmpId;
            _tmpId = cursor.getString(_cursorIndexOfId);
            _tmpEntity.setId(_tmpId);
        }
        if (_cursorIndexOfPrice != -1) {
            final int _tmpPrice;
            _tmpPrice = cursor.getInt(_cursorIndexOfPrice);
            _tmpEntity.setPrice(_tmpPrice);
        }
        if (_cursorIndexOfCloseTime != -1) {
            final String _tmpCloseTime;
            _tmpCloseTime = cursor.getString(_cursorIndexOfCloseTime);
            _tmpEntity.setCloseTime(_tmpCloseTime);
        }
        if (_cursorIndexOfImageCount != -1) {
            final int _tmpImageCount;
            _tmpImageCount = cursor.getInt(_cursorIndexOfImageCount);
            _tmpEntity.setImageCount(_tmpImageCount);
        }
        if (_cursorIndexOfHot != -1) {
            final int _tmpHot;
            _tmpHot = cursor.getInt(_cursorIndexOfHot);
            _tmpEntity.setHot(_tmpHot);
        }
        if (_cursorIndexOfThumbUrlList != -1) {
            // Text written by DateConverter is parsed back here: thumb_urls into a list, and name
            // and description into maps.
            _tmpEntity.setThumbUrlList(DateConverter.toList(cursor.getString(_cursorIndexOfThumbUrlList)));
        }
        if (_cursorIndexOfName != -1) {
            _tmpEntity.setName(DateConverter.toMap(cursor.getString(_cursorIndexOfName)));
        }
        if (_cursorIndexOfDescription != -1) {
            _tmpEntity.setDescription(DateConverter.toMap(cursor.getString(_cursorIndexOfDescription)));
        }
        if (_cursorIndexOfImgs != -1) {
            final String _tmpImgs;
            _tmpImgs = cursor.getString(_cursorIndexOfImgs);
            _tmpEntity.setImgs(_tmpImgs);
        }
        if (_cursorIndexOfImgsData != -1) {
            final byte[] _tmpImgsData;
            // getBlob returns the stored bytes, or null when the column is NULL.
            _tmpImgsData = cursor.getBlob(_cursorIndexOfImgsData);
            _tmpEntity.setImgsData(_tmpImgsData);
        }
        if (_cursorIndexOfIsUnlocked != -1) {
            final boolean _tmpIsUnlocked;
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfIsUnlocked);
            // Any non-zero stored value reads as unlocked, so 1 and 2 both give true and only 0
            // gives false.
            _tmpIsUnlocked = _tmp != 0;
            _tmpEntity.setUnlocked(_tmpIsUnlocked);
        }
        if (_cursorIndexOfUnlockedTime != -1) {
            final long _tmpUnlockedTime;
            _tmpUnlockedTime = cursor.getLong(_cursorIndexOfUnlockedTime);
            _tmpEntity.setUnlockedTime(_tmpUnlockedTime);
        }
        if (_cursorIndexOfOrderId != -1) {
            final int _tmpOrderId;
            _tmpOrderId = cursor.getInt(_cursorIndexOfOrderId);
            _tmpEntity.setOrderId(_tmpOrderId);
        }
        if (_cursorIndexOfLastTopicUrl != -1) {
            final String _tmpLastTopicUrl;
            _tmpLastTopicUrl = cursor.getString(_cursorIndexOfLastTopicUrl);
            _tmpEntity.setLastTopicUrl(_tmpLastTopicUrl);
        }
        if (_cursorIndexOfCreateTime != -1) {
            final long _tmpCreateTime;
            _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
            _tmpEntity.setCreateTime(_tmpCreateTime);
        }
        if (_cursorIndexOfUpdateTime != -1) {
            final long _tmpUpdateTime;
            _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
            _tmpEntity.setUpdateTime(_tmpUpdateTime);
        }
        return _tmpEntity;
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement and returns it in finally once the transaction has
        // ended.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // An exception here skips setTransactionSuccessful, so endTransaction rolls the wipe
            // back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void insertTopicDataEntity(final TopicDataEntity... topicDataEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All entities passed in one call share this transaction. A failure on any of them
            // leaves none written.
            __insertionAdapterOfTopicDataEntity.insert(topicDataEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertTopicDataEntityList(List<TopicDataEntity> topicDataEntityList) {
        // The superclass stamps the timestamps and then calls insertTopicDataEntity. Its own begin
        // and end nest inside this transaction, so nothing is committed until this outer
        // endTransaction.
        __db.beginTransaction();
        try {
            super.insertTopicDataEntityList(topicDataEntityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public TopicDataEntity queryTopicDataEntityById(String topicId) {
        final String _sql = "SELECT * FROM topic_data WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null topicId binds NULL, and id = NULL matches no row, so the result is null.
        int _argIndex = 1;
        if (topicId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, topicId);
        }
        // Rejects this blocking read when it is called inside a suspending Room transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final TopicDataEntity _result;
            // Only the first row is converted. With no row the method returns null, so callers
            // must handle a missing topic.
            if (_cursor.moveToFirst()) {
                _result = __entityCursorConverter_artColorPlanetPaintDbEntityTopicDataEntity(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Both the cursor and the pooled statement are released even when conversion throws.
            _statement.release();
        }
    }

    @Override
    public List<TopicDataEntity> queryTopicDataEntityList() {
        final String _sql = "SELECT * FROM topic_data ORDER BY order_id ASC";
        // No argument slots. The pooled statement goes back in finally after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Rows arrive in ascending order_id. An empty table gives an empty list, never null.
            final List<TopicDataEntity> _result = new ArrayList<TopicDataEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TopicDataEntity _item;
                _item = __entityCursorConverter_artColorPlanetPaintDbEntityTopicDataEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TopicDataEntity> queryUnlockedTopicDataEntityList() {
        // Matches only rows stored with unlocked = 1, which is what bind writes for a true flag.
        final String _sql = "SELECT * FROM topic_data WHERE unlocked = 1 ORDER BY order_id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The list is presized from the row count and holds only unlocked topics, in ascending
            // order_id.
            final List<TopicDataEntity> _result = new ArrayList<TopicDataEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TopicDataEntity _item;
                _item = __entityCursorConverter_artColorPlanetPaintDbEntityTopicDataEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
