/*
 * Opens the SQLite file ve.db at schema version 1 and has StoreData build its table when the file
 * is first created. Upgrades do nothing, and close only defers to the parent.
 */
package com.zenrolin.jianying.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库的基础类
 */
public class DatabaseRoot extends SQLiteOpenHelper {
   
    private static final int NEWVERSION = 1;

    public DatabaseRoot(Context context) {
        super(context, "ve.db", null, NEWVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StoreData.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
