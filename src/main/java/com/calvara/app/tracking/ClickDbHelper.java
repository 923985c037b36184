/*
 * Opens the SQLite file that ClickStore writes clicks into and creates its single table.
 */
package com.calvara.app.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ClickDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "poseidon_u3.db";

    ClickDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // time holds the millisecond values that ClickStore compares in its last-hour query.
        String sql = "CREATE TABLE IF NOT EXISTS `click_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `placement_name` TEXT, `vendor` TEXT, `time` INTEGER NOT NULL);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int i, final int i1) {

    }
}
