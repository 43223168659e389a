/*
 * Opens the app's SQLite file renmelio.db at version 1 through SQLiteOpenHelper; onCreate and
 * onUpgrade are empty, so no schema is created or migrated here.
 */
package com.renmelio.common.fastread.doudou.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用的数据库; 表由各 Dao 按需创建 (如 MessageDao 的 message_<userId>)
 */
public class RenmeLioDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "renmelio.db";
    /**
     * Raising this number runs the empty onUpgrade, which leaves existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    public RenmeLioDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
