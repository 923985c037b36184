/*
 * Stores ad clicks in the click_info SQLite table and reads back those from the last hour. init
 * opens the writable database and starts one HandlerThread. recordClickAsync and queryClicks post
 * to that thread, so writes and reads run one at a time, in posting order and off the caller's
 * thread. Exceptions inside those posted tasks are swallowed, and query results reach the callback
 * on the worker thread.
 */
package com.calvara.app.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class ClickStore {
    // db helper
    private ClickDbHelper dbHelper;

    // db instance
    private SQLiteDatabase database;

    // worker thread
    private HandlerThread thread;
    private Handler handler;

    // single instance
    private static volatile ClickStore instance = null;

    /**
     * @return store instance
     */
    public static ClickStore getInstance() {
        if (instance == null) {
            synchronized (ClickStore.class) {
                if (instance == null) {
                    instance = new ClickStore();
                }
            }
        }
        return instance;
    }

    private ClickStore() {
    }

    /**
     * Must run before any other method, because it creates database and handler. Each call opens a
     * new helper and starts another thread.
     */
    public void init(@NonNull final Context context) {
        // create db helper
        dbHelper = new ClickDbHelper(context);
        database = dbHelper.getWritableDatabase();

        // start work thread
        thread = new HandlerThread("POSEIDON_DB_THREAD");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * thread safe call by ClickLimitController
     */
    public void recordClickAsync(final String placementName, final String vendor, final long timestamp) {
        // Any exception in the insert is dropped, so a failed write only means that the click is
        // missing from later counts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    insertClick(placementName, vendor, timestamp);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void queryClicks(final long timestamp, final ClickCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a null callback the query is skipped entirely.
                    if (callback != null) {
                        callback.onClicksLoaded(queryRecentClicks(timestamp));
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs on whichever thread calls it. The finally block ends the transaction even when insert
     * throws.
     */
    public void insertClick(String placement, String vendor, long time) {
        final ContentValues values = new ContentValues();
        values.put("placement_name", placement);
        values.put("vendor", vendor);
        values.put("time", time);

        database.beginTransaction();
        try {
            database.insert("click_info", null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * timestamp is in milliseconds. For example, 10,000,000 selects rows whose time is above
     * 6,400,000. Only placement_name and vendor are read, in that order, to build each
     * ClickRecord.
     */
    public List<ClickRecord> queryRecentClicks(long timestamp) {
        List<ClickRecord> records = new ArrayList<>();

        Cursor cursor = null;
        try {
            // clicks of the last hour
            cursor = database.query("click_info",
                    new String[]{"placement_name", "vendor"},
                    "time>?", new String[]{String.valueOf(timestamp - 3600 * 1000L)},
                    null, null, null);

            while (cursor.moveToNext()) {
                records.add(new ClickRecord(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            closeQuietly(cursor);
        }

        return records;
    }

    /**
     * Invoked on the worker thread, so an implementation that touches UI state must switch threads
     * itself.
     */
    public interface ClickCallback {
        void onClicksLoaded(final List<ClickRecord> records);
    }
}
