/*
 * Persists VideoInfo objects as serialized text in one SQLite table, keyed by an integer row id
 * and sorted by creation time. A lazily created singleton holds a DatabaseRoot that initilize must
 * set before insert, update, getAll or queryOne run, since those use it unchecked. Write methods
 * close the database when they finish, while read methods leave it open.
 */
package com.zenrolin.jianying.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvaza.base.lib.utils.ParcelableUtils;
import com.zenrolin.mycommon.model.VideoInfo;

import java.util.ArrayList;

/**
 *  VideoInfo 的 sqlite 存储工具类
 */
public class StoreData {
    private static final String DATA = "_data";
    private static final String CREATE_TIME = "_ctime";
    private static final String ID = "_id";
    private static final String TABLE_NAME = "storeList";

    private static StoreData instance;

    /**
     * Drops any existing table first, so calling this again wipes every stored row.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // SQLite assigns _id on insert because it is INTEGER PRIMARY KEY. The column order (_id,
        // _ctime, _data) fixes the indexes 0 and 2 that readItem reads.
        String sqlCreate = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY,"
                + CREATE_TIME + " LONG ," + DATA + " TEXT )";
        db.execSQL(sqlCreate);
    }

    public static StoreData getInstance() {
        if (instance == null) {
            instance = new StoreData();
        }
        return instance;
    }

    private DatabaseRoot root;

    private StoreData() {
    }

    /**
     * Builds the helper on the application context. Later calls keep the existing helper.
     */
    public void initilize(Context context) {
        if (root == null) {
            root = new DatabaseRoot(context.getApplicationContext());
        }
    }

    public long insert(VideoInfo info) {
        // Stays -1 if serialization or the insert throws. Otherwise it holds the value of
        // SQLiteDatabase.insert: the new row id, or -1 on failure.
        long rowId = -1;
        SQLiteDatabase db = root.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(DATA, ParcelableUtils.toParcelStr(info));
            cv.put(CREATE_TIME, info.getCreateTime());
            rowId = db.insert(TABLE_NAME, null, cv);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    public long update(VideoInfo info) {
        long ret = -1;
        SQLiteDatabase db = root.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(DATA, ParcelableUtils.toParcelStr(info));
            cv.put(CREATE_TIME, info.getCreateTime());
            // Matches on the id that readItem copied from the row. Returns the number of rows
            // changed: 0 if no row has that id, or -1 if an exception was thrown.
            ret = db.update(TABLE_NAME, cv, ID + " = ? ", new String[]{Integer.toString(info.getId())});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public ArrayList<VideoInfo> getAll() {
        ArrayList<VideoInfo> list = new ArrayList<>();
        SQLiteDatabase db = root.getReadableDatabase();
        // Newest first by _ctime. All columns are fetched so readItem can find _id at index 0 and
        // _data at index 2.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, CREATE_TIME + " desc ");
        if (cursor != null) {
            // The isOpen check ends the loop once the database has been closed, returning the rows
            // read so far.
            while (db.isOpen() && cursor.moveToNext()) {
                VideoInfo vi = readItem(cursor);
                if (vi != null) {
                    list.add(vi);
                }

            }
            cursor.close();
        }
        return list;
    }

    private VideoInfo readItem(Cursor cursor) {
        // Parses the stored text back through VideoInfo.CREATOR. A row that fails to parse yields
        // null: getAll skips it and queryOne returns it.
        VideoInfo vi = ParcelableUtils.toParcelObj(cursor.getString(2), VideoInfo.CREATOR);
        if (vi != null) {
            // The row's _id replaces whatever id the serialized object carried, so a later update
            // targets this row.
            vi.setId(cursor.getInt(0));
        }
        return vi;
    }

    public VideoInfo queryOne(int id) {
        SQLiteDatabase db = root.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, ID + " = ?", new String[]{Integer.toString(id)}, null, null, null);
        VideoInfo vi = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                vi = readItem(cursor);
            }
            cursor.close();
        }
        return vi;
    }

    private int delete(SQLiteDatabase db, int id) {
        return db.delete(TABLE_NAME, ID + " = ?", new String[]{Integer.toString(id)});
    }

    public int delete(int id) {
        // Returns -1 when initilize was never called. Otherwise it returns the count of deleted
        // rows, which is 0 if the id is absent.
        int ret = -1;
        if (root != null) {
            SQLiteDatabase db = root.getWritableDatabase();
            ret = delete(db, id);
            db.close();
        }
        return ret;
    }

    public void close() {
        if (root != null) {
            root.close();
        }
        // A later getInstance then yields a fresh object with no helper, so initilize must run
        // again.
        instance = null;
    }
}
