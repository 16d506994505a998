/*
 * Opens a plain SQLiteOpenHelper database whose name and version come from the caller, and creates
 * a message table with an autoincrement id plus body, type, source and time text columns.
 */
package com.rc.health.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(android.content.Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 建表 message表
        db.execSQL("create table if not exists message(" +
                "id integer primary key autoincrement," +
                "body varchar(10)," +
                "type varchar(10)," +
                "source varchar(10),"+
                "time varchar(10))" );
    }

    /**
     * Does nothing, so a higher version number leaves the message table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
