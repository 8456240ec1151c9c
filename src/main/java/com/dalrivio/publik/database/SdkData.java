/*
 * Base for the SDK's database holders: a subclass passes its file name, initilize opens a
 * version-1 SQLiteOpenHelper on the application context, and createTable runs when the file is
 * first created.
 */
package com.dalrivio.publik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SDK database file; a subclass creates its tables as it gets them.
 */
abstract class SdkData {
    private final String mName;
    protected SQLiteOpenHelper root;

    SdkData(String name) {
        mName = name;
    }

    public void initilize(Context context) {
        if (root == null) {
            // Only the first initilize builds the helper; later calls keep it, even when given
            // another context.
            root = new SQLiteOpenHelper(context.getApplicationContext(), mName, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTable(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    protected void createTable(SQLiteDatabase db) {
    }

    public void close() {
        if (root != null) {
            root.close();
        }
    }
}
