/*
 * Stores drafts as ShortVideoInfoImp parcels, turned to strings, in a single table of draft.db
 * behind a lazily created singleton. Each row keeps the draft's type and update time beside the
 * parcel, so getAll can filter by type and sort by time without unparceling. insert gives the
 * draft the new row id, and update and delete find rows by that id. close resets the singleton, so
 * the next getInstance builds a fresh one.
 */
package com.dalrivio.publik.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvaza.base.lib.utils.ParcelableUtils;
import com.pelvovik.model.ShortVideoInfoImp;

import java.util.ArrayList;

/**
 * 草稿箱: ShortVideoInfoImp parcels in draft.db, newest update first.
 */
public class DraftData extends SdkData {
    private static final String ID = "_id";
    private static final String TYPE = "_type";
    private static final String UPDATE_TIME = "_utime";
    private static final String DATA = "_data";
    private static final String TABLE_NAME = "draftList";

    /**
     * Created by getInstance on first use and cleared by close.
     */
    private static DraftData instance;

    public static DraftData getInstance() {
        if (instance == null) {
            instance = new DraftData();
        }
        return instance;
    }

    private DraftData() {
        super("draft.db");
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // As an INTEGER PRIMARY KEY, _id is SQLite's row id, so it is assigned on insert. _data
        // holds the whole draft as a parcel string.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY," + TYPE + " INTEGER,"
                + UPDATE_TIME + " LONG," + DATA + " TEXT)");
    }

    private ContentValues values(ShortVideoInfoImp info) {
        // The id is left out, so insert lets SQLite choose it and update keeps the row's existing
        // one.
        ContentValues cv = new ContentValues();
        cv.put(TYPE, info.getType());
        cv.put(UPDATE_TIME, info.getUpdateTime());
        cv.put(DATA, ParcelableUtils.toParcelStr(info));
        return cv;
    }

    /** Stores a new draft; its id becomes the row id. */
    public long insert(ShortVideoInfoImp info) {
        // SQLiteDatabase.insert returns -1 on failure, and that value would then be set as the
        // draft's id.
        long id = root.getWritableDatabase().insert(TABLE_NAME, null, values(info));
        info.setId((int) id);
        return id;
    }

    /** Rows changed (0 when the draft is gone). */
    public int update(ShortVideoInfoImp info) {
        // The row is found by the draft's id, and all its columns except the id are overwritten.
        return root.getWritableDatabase().update(TABLE_NAME, values(info), ID + " = ?",
                new String[]{Integer.toString(info.getId())});
    }

    public int delete(int id) {
        return root.getWritableDatabase().delete(TABLE_NAME, ID + " = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Drafts of one type (0 = the editor's), newest update first.
     */
    public ArrayList<ShortVideoInfoImp> getAll(int type) {
        ArrayList<ShortVideoInfoImp> list = new ArrayList<>();
        // Only the id and parcel columns are read; type and update time serve only for filtering
        // and newest-first sorting.
        Cursor cursor = root.getReadableDatabase().query(TABLE_NAME, new String[]{ID, DATA}, TYPE + " = ?",
                new String[]{Integer.toString(type)}, null, null, UPDATE_TIME + " desc");
        while (cursor.moveToNext()) {
            ShortVideoInfoImp info = ParcelableUtils.toParcelObj(cursor.getString(1), ShortVideoInfoImp.CREATOR);
            // Rows whose parcel cannot be restored are skipped. The id of each restored draft is
            // then set from the row's _id.
            if (info != null) {
                info.setId(cursor.getInt(0));
                list.add(info);
            }
        }
        cursor.close();
        return list;
    }

    @Override
    public void close() {
        super.close();
        // Cleared so the next getInstance builds a new instance instead of returning the closed
        // one.
        instance = null;
    }
}
