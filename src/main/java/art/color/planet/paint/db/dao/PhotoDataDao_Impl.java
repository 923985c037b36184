/*
 * Implements PhotoDataDao on the Room database given to the constructor. Three reusable write
 * paths are built up front: an INSERT OR REPLACE adapter binding all six columns, a delete adapter
 * keyed on photo_path, and a whole-table DELETE. Each write runs in its own transaction and rolls
 * back on an exception. The list query does not run at call time. It is wrapped in a Callable that
 * Room's invalidation tracker runs for the returned LiveData whenever photo_data changes,
 * converting every row through the cursor converter.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class PhotoDataDao_Impl implements PhotoDataDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PhotoDataEntity> __insertionAdapterOfPhotoDataEntity;

    private final EntityDeletionOrUpdateAdapter<PhotoDataEntity> __deletionAdapterOfPhotoDataEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public PhotoDataDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Binds slot by slot in the order of the column list. state and the three times are
        // primitives and are always bound as numbers.
        this.__insertionAdapterOfPhotoDataEntity = new EntityInsertionAdapter<PhotoDataEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `photo_data` (`photo_path`,`item_id`,`state`,`expected_time`,`create_time`,`update_time`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PhotoDataEntity value) {
                if (value.getPhotoPath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPhotoPath());
                }
                if (value.getItemId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getItemId());
                }
                stmt.bindLong(3, value.getState());
                stmt.bindLong(4, value.getExpectedTime());
                stmt.bindLong(5, value.getCreateTime());
                stmt.bindLong(6, value.getUpdateTime());
            }
        };
        // Deletes by photo_path alone, so only that field of the passed entity matters. Its other
        // fields may differ from the stored row.
        this.__deletionAdapterOfPhotoDataEntity = new EntityDeletionOrUpdateAdapter<PhotoDataEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `photo_data` WHERE `photo_path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PhotoDataEntity value) {
                if (value.getPhotoPath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPhotoPath());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM photo_data";
                return _query;
            }
        };
    }

    // Builds an entity from the cursor's current row. A column absent from the result gives index
    // -1, and that field then keeps the constructor's value instead of throwing.
    private PhotoDataEntity __entityCursorConverter_artColorPlanetPaintDbEntityPhotoDataEntity(
            Cursor cursor) {
        final int _cursorIndexOfPhotoPath = cursor.getColumnIndex("photo_path");
        final int _cursorIndexOfItemId = cursor.getColumnIndex("item_id");
        final int _cursorIndexOfState = cursor.getColumnIndex("state");
        final int _cursorIndexOfExpectedTime = cursor.getColumnIndex("expected_time");
        final int _cursorIndexOfCreateTime = cursor.getColumnIndex("create_time");
        final int _cursorIndexOfUpdateTime = cursor.getColumnIndex("update_time");
        final PhotoDataEntity _tmpEntity;
        _tmpEntity = new PhotoDataEntity();
        if (_cursorIndexOfPhotoPath != -1) {
            final String _tmpPhotoPath;
            _tmpPhotoPath = cursor.getString(_cursorIndexOfPhotoPath);
            _tmpEntity.setPhotoPath(_tmpPhotoPath);
        }
        if (_cursorIndexOfItemId != -1) {
            final String _tmpItemId;
            _tmpItemId = cursor.getString(_cursorIndexOfItemId);
            _tmpEntity.setItemId(_tmpItemId);
        }
        if (_cursorIndexOfState != -1) {
            final int _tmpState;
            _tmpState = cursor.getInt(_cursorIndexOfState);
            _tmpEntity.setState(_tmpState);
        }
        if (_cursorIndexOfExpectedTime != -1) {
            final long _tmpExpectedTime;
            _tmpExpectedTime = cursor.getLong(_cursorIndexOfExpectedTime);
            _tmpEntity.setExpectedTime(_tmpExpectedTime);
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
        // Borrows the shared compiled statement. It is handed back in finally after the
        // transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row. An exception here skips setTransactionSuccessful, so
            // endTransaction rolls back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deletePhotoDataEntity(PhotoDataEntity photoDataEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity's photo_path and runs the DELETE. A path that matches no row
            // removes nothing and does not throw.
            __deletionAdapterOfPhotoDataEntity.handle(photoDataEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertPhotoPaintDataEntity(final PhotoDataEntity... photoPaintDataEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All passed entities go in one transaction. A row with a colliding key replaces the
            // stored one.
            __insertionAdapterOfPhotoDataEntity.insert(photoPaintDataEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<PhotoDataEntity>> queryAllPhotoListData() {
        final String _sql = "SELECT * FROM photo_data ORDER BY create_time DESC";
        // The statement has no argument slots. It is built once and then reused by every run of
        // the Callable below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Observes only the photo_data table, and the false flag runs the Callable outside a
        // transaction. The LiveData re-runs the query on invalidation while it has active
        // observers.
        return __db.getInvalidationTracker().createLiveData(new String[]{"photo_data"}, false, new Callable<List<PhotoDataEntity>>() {
            @Override
            public List<PhotoDataEntity> call() throws Exception {
                // Runs each time the LiveData refreshes, on Room's query executor rather than on
                // the caller's thread.
                final Cursor cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<PhotoDataEntity> _result = new ArrayList<PhotoDataEntity>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final PhotoDataEntity _item;
                        _item = __entityCursorConverter_artColorPlanetPaintDbEntityPhotoDataEntity(cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here, because the statement must survive for later
                    // refreshes.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement is returned only when this Callable is finalized, since
                // every refresh reuses it.
                _statement.release();
            }
        });
    }
}
