/*
 * Implements the topic_data operations over a RoomDatabase. It uses an INSERT OR REPLACE adapter
 * and a delete statement built in the constructor, plus synchronous queries that map rows through
 * cursorToTopicData. Entity fields that SQLite cannot hold directly are converted both ways: the
 * thumbnail list through Converters.joinCommaList and Converters.stringToList, the name and
 * description maps through Converters.mapToJson and Converters.jsonToMap, the unlocked flag as 1
 * or 0, and image data as a blob. Each write runs in its own transaction, and insertAll wraps the
 * time stamping and the insert in an outer one.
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
import art.color.planet.paint.db.entity.TopicDataEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class TopicDaoImpl extends TopicDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<TopicDataEntity> insertionAdapter;
    /**
     * Delete statement behind clearAll, acquired and released once per call.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public TopicDaoImpl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<TopicDataEntity>(db) {
            @Override
            public String createQuery() {
                // Sixteen placeholders in the order bind fills them, positions 1 to 16, so adding
                // a column means changing the list and bind together.
                return "INSERT OR REPLACE INTO `topic_data` (`id`,`price`,`close_time`,`img_count`,`hot`,`thumb_urls`,`name`,`description`,`imgs`,`imgs_data`,`unlocked`,`unlocked_time`,`order_id`,`last_topic_url`,`create_time`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TopicDataEntity entity) {
                // Null strings bind as SQL NULL explicitly; price, image count and hot at
                // positions 2, 4 and 5 are bound as longs without a null check.
                if (entity.getTopicId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getTopicId());
                }
                stmt.bindLong(2, entity.getPrice());
                if (entity.getCloseTime() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getCloseTime());
                }
                stmt.bindLong(4, entity.getImgCount());
                stmt.bindLong(5, entity.getHot());
                // The list is stored as one string, and a null result binds NULL.
                // cursorToTopicData reads it back with Converters.stringToList, so the two
                // converters must agree on the format.
                String thumbUrls = Converters.joinCommaList(entity.getThumbUrls());
                if (thumbUrls == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, thumbUrls);
                }
                // Names are written as one string from mapToJson into the `name` column, and
                // cursorToTopicData reads them back with jsonToMap from that same column.
                String names = Converters.mapToJson(entity.getNames());
                if (names == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, names);
                }
                // Descriptions follow the same path into the `description` column.
                String descriptions = Converters.mapToJson(entity.getDescriptions());
                if (descriptions == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, descriptions);
                }
                if (entity.getImgs() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getImgs());
                }
                // Raw image bytes are stored as a blob at position 10, or NULL when absent.
                if (entity.getImgsData() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindBlob(10, entity.getImgsData());
                }
                // The flag is stored as 1 or 0, and getUnlocked relies on that with `unlocked =
                // 1`.
                stmt.bindLong(11, entity.isUnlocked() ? 1 : 0);
                stmt.bindLong(12, entity.getUnlockedTime());
                stmt.bindLong(13, entity.getOrderId());
                if (entity.getLastTopicUrl() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.getLastTopicUrl());
                }
                // These times are whatever insertAll stamped, or the caller's own values when
                // insert is called directly, since insert does no stamping.
                stmt.bindLong(15, entity.getCreateTime());
                stmt.bindLong(16, entity.getUpdateTime());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM topic_data";
            }
        };
    }

    /**
     * Looks up each column by name; a column absent from the result gives -1 and leaves that field
     * as the no-argument constructor set it. The entity's names and descriptions come from the
     * columns `name` and `description`.
     */
    private TopicDataEntity cursorToTopicData(Cursor cursor) {
        final int _cursorIndexOfTopicId = cursor.getColumnIndex("id");
        final int _cursorIndexOfPrice = cursor.getColumnIndex("price");
        final int _cursorIndexOfCloseTime = cursor.getColumnIndex("close_time");
        final int _cursorIndexOfImgCount = cursor.getColumnIndex("img_count");
        final int _cursorIndexOfHot = cursor.getColumnIndex("hot");
        final int _cursorIndexOfThumbUrls = cursor.getColumnIndex("thumb_urls");
        final int _cursorIndexOfNames = cursor.getColumnIndex("name");
        final int _cursorIndexOfDescriptions = cursor.getColumnIndex("description");
        final int _cursorIndexOfImgs = cursor.getColumnIndex("imgs");
        final int _cursorIndexOfImgsData = cursor.getColumnIndex("imgs_data");
        final int _cursorIndexOfUnlocked = cursor.getColumnIndex("unlocked");
        final int _cursorIndexOfUnlockedTime = cursor.getColumnIndex("unlocked_time");
        final int _cursorIndexOfOrderId = cursor.getColumnIndex("order_id");
        final int _cursorIndexOfLastTopicUrl = cursor.getColumnIndex("last_topic_url");
        final int _cursorIndexOfCreateTime = cursor.getColumnIndex("create_time");
        final int _cursorIndexOfUpdateTime = cursor.getColumnIndex("update_time");
        final TopicDataEntity _item = new TopicDataEntity();
        if (_cursorIndexOfTopicId != -1) {
            String topicId;
            topicId = cursor.getString(_cursorIndexOfTopicId);
            _item.setTopicId(topicId);
        }
        if (_cursorIndexOfPrice != -1) {
            int price;
            price = cursor.getInt(_cursorIndexOfPrice);
            _item.setPrice(price);
        }
        if (_cursorIndexOfCloseTime != -1) {
            String closeTime;
            closeTime = cursor.getString(_cursorIndexOfCloseTime);
            _item.setCloseTime(closeTime);
        }
        if (_cursorIndexOfImgCount != -1) {
            int imgCount;
            imgCount = cursor.getInt(_cursorIndexOfImgCount);
            _item.setImgCount(imgCount);
        }
        if (_cursorIndexOfHot != -1) {
            int hot;
            hot = cursor.getInt(_cursorIndexOfHot);
            _item.setHot(hot);
        }
        // Stored text is turned back into the list, which must stay the inverse of joinCommaList
        // in bind.
        if (_cursorIndexOfThumbUrls != -1) {
            List<String> thumbUrls;
            String thumbUrlsRaw = cursor.getString(_cursorIndexOfThumbUrls);
            thumbUrls = Converters.stringToList(thumbUrlsRaw);
            _item.setThumbUrls(thumbUrls);
        }
        if (_cursorIndexOfNames != -1) {
            Map<String, String> names;
            String namesRaw = cursor.getString(_cursorIndexOfNames);
            names = Converters.jsonToMap(namesRaw);
            _item.setNames(names);
        }
        if (_cursorIndexOfDescriptions != -1) {
            Map<String, String> descriptions;
            String descriptionsRaw = cursor.getString(_cursorIndexOfDescriptions);
            descriptions = Converters.jsonToMap(descriptionsRaw);
            _item.setDescriptions(descriptions);
        }
        if (_cursorIndexOfImgs != -1) {
            String imgs;
            imgs = cursor.getString(_cursorIndexOfImgs);
            _item.setImgs(imgs);
        }
        if (_cursorIndexOfImgsData != -1) {
            byte[] imgsData;
            imgsData = cursor.getBlob(_cursorIndexOfImgsData);
            _item.setImgsData(imgsData);
        }
        // Any nonzero integer reads as unlocked, so a stored 2 maps to true here, but getUnlocked,
        // which selects only 1, does not return that row.
        if (_cursorIndexOfUnlocked != -1) {
            boolean unlocked;
            int unlockedRaw;
            unlockedRaw = cursor.getInt(_cursorIndexOfUnlocked);
            unlocked = unlockedRaw != 0;
            _item.setUnlocked(unlocked);
        }
        if (_cursorIndexOfUnlockedTime != -1) {
            long unlockedTime;
            unlockedTime = cursor.getLong(_cursorIndexOfUnlockedTime);
            _item.setUnlockedTime(unlockedTime);
        }
        if (_cursorIndexOfOrderId != -1) {
            int orderId;
            orderId = cursor.getInt(_cursorIndexOfOrderId);
            _item.setOrderId(orderId);
        }
        if (_cursorIndexOfLastTopicUrl != -1) {
            String lastTopicUrl;
            lastTopicUrl = cursor.getString(_cursorIndexOfLastTopicUrl);
            _item.setLastTopicUrl(lastTopicUrl);
        }
        if (_cursorIndexOfCreateTime != -1) {
            long createTime;
            createTime = cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(createTime);
        }
        if (_cursorIndexOfUpdateTime != -1) {
            long updateTime;
            updateTime = cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(updateTime);
        }
        return _item;
    }

    @Override
    public void clearAll() {
        this.db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released only after it ends, even when the delete
        // fails.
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
    public void insert(TopicDataEntity... entities) {
        this.db.assertNotSuspendingTransaction();
        // All entities share one transaction, so an exception on any row rolls back those already
        // written in this call.
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(entities);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<TopicDataEntity> list) {
        // Outer transaction around TopicDao.insertAll; the nested transaction in insert joins it,
        // so the rows commit only once this one is marked successful.
        this.db.beginTransaction();
        try {
            super.insertAll(list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public TopicDataEntity getById(String topicId) {
        // Single placeholder; a null topicId binds NULL, which `id = NULL` never matches, so the
        // method returns null.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM topic_data WHERE id = ?", 1);
        if (topicId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, topicId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Only the first matching row is mapped; no match returns null.
            if (cursor.moveToFirst()) {
                return cursorToTopicData(cursor);
            }
            return null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<TopicDataEntity> getAll() {
        // Rows with equal order_id come back in no guaranteed order relative to each other.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM topic_data ORDER BY order_id ASC", 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Sized to the row count; an empty table returns an empty list.
            final List<TopicDataEntity> result = new ArrayList<TopicDataEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final TopicDataEntity item = cursorToTopicData(cursor);
                result.add(item);
            }
            return result;
        } finally {
            // Closes the cursor and returns the query to Room's pool on every exit, including a
            // mapping failure.
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<TopicDataEntity> getUnlocked() {
        // Only rows stored with unlocked equal to 1, which is how bind writes true.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM topic_data WHERE unlocked = 1 ORDER BY order_id ASC", 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final List<TopicDataEntity> result = new ArrayList<TopicDataEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final TopicDataEntity item = cursorToTopicData(cursor);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
