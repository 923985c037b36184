/*
 * Implements the recommend_data operations with one INSERT OR REPLACE adapter and one delete
 * statement, both built in the constructor. Each read acquires a RoomSQLiteQuery, maps rows
 * through cursorToRecommendData, and then closes the cursor and releases the query. Each write
 * runs in its own transaction. insertAll opens an outer transaction, so the nested transactions of
 * clearAll and insert commit or roll back together. Every read is synchronous and returns a plain
 * list or a single entity.
 */
package art.color.planet.paint.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import art.color.planet.paint.db.entity.RecommendDataEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecommendDaoImpl extends RecommendDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<RecommendDataEntity> insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public RecommendDaoImpl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<RecommendDataEntity>(db) {
            @Override
            public String createQuery() {
                // Six placeholders filled by bind in this column order, so adding a column means
                // changing both together.
                return "INSERT OR REPLACE INTO `recommend_data` (`item_id`,`item_data`,`show_count`,`last_show_time`,`order_id`,`page_id`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecommendDataEntity entity) {
                // Null strings bind as SQL NULL; show count, last show time, order id and page id
                // are bound as longs at positions 3 to 6.
                if (entity.getItemId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getItemId());
                }
                if (entity.getItemData() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getItemData());
                }
                stmt.bindLong(3, entity.getShowCount());
                stmt.bindLong(4, entity.getLastShowTime());
                stmt.bindLong(5, entity.getOrderId());
                stmt.bindLong(6, entity.getPageId());
            }
        };
        // Delete statement behind clearAll, acquired and released once per call.
        this.deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM recommend_data";
            }
        };
    }

    /**
     * Columns are found by name; a column missing from the result gives -1 and leaves that field
     * at the entity's default.
     */
    private RecommendDataEntity cursorToRecommendData(Cursor cursor) {
        final int _cursorIndexOfItemId = cursor.getColumnIndex("item_id");
        final int _cursorIndexOfItemData = cursor.getColumnIndex("item_data");
        final int _cursorIndexOfShowCount = cursor.getColumnIndex("show_count");
        final int _cursorIndexOfLastShowTime = cursor.getColumnIndex("last_show_time");
        final int _cursorIndexOfOrderId = cursor.getColumnIndex("order_id");
        final int _cursorIndexOfPageId = cursor.getColumnIndex("page_id");
        final RecommendDataEntity _item = new RecommendDataEntity();
        if (_cursorIndexOfItemId != -1) {
            final String _tmp;
            _tmp = cursor.getString(_cursorIndexOfItemId);
            _item.setItemId(_tmp);
        }
        if (_cursorIndexOfItemData != -1) {
            final String _tmp;
            _tmp = cursor.getString(_cursorIndexOfItemData);
            _item.setItemData(_tmp);
        }
        if (_cursorIndexOfShowCount != -1) {
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfShowCount);
            _item.setShowCount(_tmp);
        }
        if (_cursorIndexOfLastShowTime != -1) {
            final long _tmp;
            _tmp = cursor.getLong(_cursorIndexOfLastShowTime);
            _item.setLastShowTime(_tmp);
        }
        if (_cursorIndexOfOrderId != -1) {
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfOrderId);
            _item.setOrderId(_tmp);
        }
        if (_cursorIndexOfPageId != -1) {
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfPageId);
            _item.setPageId(_tmp);
        }
        return _item;
    }

    @Override
    protected void clearAll() {
        // Room guard that stops this blocking call from running inside a suspending transaction.
        this.db.assertNotSuspendingTransaction();
        // Acquired before the transaction and always released in the finally block after the
        // transaction ends.
        final SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    public void insert(RecommendDataEntity... entities) {
        // One transaction covers all the entities, so a failure partway rolls back every row
        // already written in this call.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(entities);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<RecommendDataEntity> getAll() {
        // No bind arguments; the finally block closes the cursor and returns this query to Room's
        // pool.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM recommend_data", 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // An empty table gives an empty list, not null.
            final List<RecommendDataEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final RecommendDataEntity item = cursorToRecommendData(cursor);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<RecommendDataEntity> getPaged() {
        // page_id > 0 drops rows whose page id is zero or negative.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM recommend_data WHERE page_id > 0", 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final List<RecommendDataEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final RecommendDataEntity item = cursorToRecommendData(cursor);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<RecommendDataEntity> getRanked() {
        // Example: rows (page 2, shows 0, order 1), (page 1, shows 2, order 5), (page 1, shows 0,
        // order 9), (page 0, shows 0, order 3) and (page 1, shows 3, order 4) come back as order
        // 9, then order 5, then order 1; the page 0 row and the row shown three times are filtered
        // out.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM recommend_data WHERE page_id > 0 AND show_count < 3 ORDER BY page_id ASC, show_count ASC, order_id ASC", 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final List<RecommendDataEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final RecommendDataEntity item = cursorToRecommendData(cursor);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public RecommendDataEntity getByItemId(String itemId) {
        // One placeholder; a null itemId binds NULL, and since `item_id = NULL` never matches,
        // that call returns null.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM recommend_data WHERE item_id = ?", 1);
        if (itemId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, itemId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Only the first matching row is mapped; with no match the method returns null.
            if (cursor.moveToFirst()) {
                return cursorToRecommendData(cursor);
            }
            return null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertAll(List<RecommendDataEntity> list) {
        // Outer transaction around clearAll and insert, whose own begin and end calls nest inside
        // it. If insert throws, this endTransaction runs without success and the clear rolls back
        // as well, leaving the old rows in place.
        this.db.beginTransaction();
        try {
            super.insertAll(list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}
