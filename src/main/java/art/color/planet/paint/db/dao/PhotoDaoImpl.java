/*
 * Implements the photo_data operations on a RoomDatabase, using three prepared statements that the
 * constructor builds once. Each write runs in its own transaction, which commits only when the
 * statement finishes without throwing. getAll does not query right away. It returns LiveData that
 * reruns the select through cursorToPhotoData whenever the invalidation tracker reports a change
 * to photo_data. Null strings are written as SQL NULL, and a column missing from a result leaves
 * that entity field at its default.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import art.color.planet.paint.db.entity.PhotoDataEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PhotoDaoImpl implements PhotoDao {
    private final RoomDatabase db;
    /**
     * Writes entities with INSERT OR REPLACE, binding the six fields in column order, so an entity
     * whose key matches a stored row replaces that row instead of failing.
     */
    private final EntityInsertionAdapter<PhotoDataEntity> insertionAdapter;
    /**
     * Deletes the row or rows matched by photo_path.
     */
    private final EntityDeletionOrUpdateAdapter<PhotoDataEntity> deletionAdapter;
    /**
     * Statement that empties the table, acquired and released around each deleteAll call.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public PhotoDaoImpl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<PhotoDataEntity>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `photo_data` (`photo_path`,`item_id`,`state`,`expected_time`,`create_time`,`update_time`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PhotoDataEntity entity) {
                // Null strings are bound as SQL NULL explicitly, while state and the three times
                // are bound as longs at positions 3 to 6 without a null check.
                if (entity.getPhotoPath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getPhotoPath());
                }
                if (entity.getItemId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getItemId());
                }
                stmt.bindLong(3, entity.getState());
                stmt.bindLong(4, entity.getExpectedTime());
                stmt.bindLong(5, entity.getCreateTime());
                stmt.bindLong(6, entity.getUpdateTime());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PhotoDataEntity>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `photo_data` WHERE `photo_path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PhotoDataEntity entity) {
                // A null path binds NULL, and because `photo_path = NULL` is never true in SQL,
                // such an entity deletes nothing.
                if (entity.getPhotoPath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getPhotoPath());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM photo_data";
            }
        };
    }

    /**
     * Copies one cursor row into a new entity, looking up columns by name; getColumnIndex gives -1
     * for a column the result lacks, and that field then keeps whatever the no-argument
     * constructor set.
     */
    private PhotoDataEntity cursorToPhotoData(Cursor cursor) {
        final int _cursorIndexOfPhotoPath = cursor.getColumnIndex("photo_path");
        final int _cursorIndexOfItemId = cursor.getColumnIndex("item_id");
        final int _cursorIndexOfState = cursor.getColumnIndex("state");
        final int _cursorIndexOfExpectedTime = cursor.getColumnIndex("expected_time");
        final int _cursorIndexOfCreateTime = cursor.getColumnIndex("create_time");
        final int _cursorIndexOfUpdateTime = cursor.getColumnIndex("update_time");
        final PhotoDataEntity _item = new PhotoDataEntity();
        if (_cursorIndexOfPhotoPath != -1) {
            final String _tmp;
            _tmp = cursor.getString(_cursorIndexOfPhotoPath);
            _item.setPhotoPath(_tmp);
        }
        if (_cursorIndexOfItemId != -1) {
            final String _tmp;
            _tmp = cursor.getString(_cursorIndexOfItemId);
            _item.setItemId(_tmp);
        }
        if (_cursorIndexOfState != -1) {
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfState);
            _item.setState(_tmp);
        }
        if (_cursorIndexOfExpectedTime != -1) {
            final long _tmp;
            _tmp = cursor.getLong(_cursorIndexOfExpectedTime);
            _item.setExpectedTime(_tmp);
        }
        if (_cursorIndexOfCreateTime != -1) {
            final long _tmp;
            _tmp = cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmp);
        }
        if (_cursorIndexOfUpdateTime != -1) {
            final long _tmp;
            _tmp = cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmp);
        }
        return _item;
    }

    @Override
    public void insert(PhotoDataEntity... entities) {
        // Room guard that stops this blocking call from running inside a suspending transaction.
        this.db.assertNotSuspendingTransaction();
        // All entities passed in share this one transaction, so an exception on any of them rolls
        // back those already written, because setTransactionSuccessful is skipped and
        // endTransaction rolls back.
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(entities);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void delete(PhotoDataEntity entity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle binds the entity and runs the delete; the affected-row count it returns is
            // not used.
            this.deletionAdapter.handle(entity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public LiveData<List<PhotoDataEntity>> getAll() {
        // The callable below holds this query object and reuses it on every rerun, so it cannot be
        // released after a single call.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM photo_data ORDER BY create_time DESC", 0);
        // Watches the photo_data table, and the false flag means the callable is not wrapped in a
        // transaction; each time an active observer needs fresh data after a change, Room runs the
        // callable off the main thread.
        return this.db.getInvalidationTracker().createLiveData(new String[]{"photo_data"}, false, new Callable<List<PhotoDataEntity>>() {
            @Override
            public List<PhotoDataEntity> call() throws Exception {
                final Cursor cursor = DBUtil.query(PhotoDaoImpl.this.db, query, false, null);
                try {
                    // Sized to the row count to avoid regrowth; an empty table yields an empty
                    // list, not null.
                    final List<PhotoDataEntity> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final PhotoDataEntity item = cursorToPhotoData(cursor);
                        result.add(item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            // Returns the query to Room's shared pool only when this callable is garbage
            // collected, since the LiveData may call it many times before that.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public void deleteAll() {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the finally block after
        // endTransaction, so it goes back to its shared slot even if the delete throws.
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
}
