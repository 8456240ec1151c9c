package com.dalrivio.publik.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrivio.publik.model.TtfInfo;

import java.util.ArrayList;

/**
 * 字体的本地记录: the downloaded fonts (url, file, name, update time).
 */
public class TTFData extends SdkData {
    private static TTFData instance;

    public static TTFData getInstance() {
        if (instance == null) {
            instance = new TTFData();
        }
        return instance;
    }

    private TTFData() {
        super("ttfdata.db");
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ttf (url TEXT PRIMARY KEY, local_path TEXT, code TEXT, timeunix INTEGER)");
    }

    /** Null until initilize. */
    public SQLiteOpenHelper getDataBaseRoot() {
        return root;
    }

    /** The recorded fonts; with onlyExisting, only those whose file is there. */
    public ArrayList<TtfInfo> getAll(boolean onlyExisting) {
        ArrayList<TtfInfo> list = new ArrayList<>();
        try (Cursor c = root.getReadableDatabase().query("ttf", null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                TtfInfo info = new TtfInfo();
                info.url = c.getString(0);
                info.local_path = c.getString(1);
                info.code = c.getString(2);
                info.timeunix = c.getLong(3);
                if (!onlyExisting || new java.io.File(info.local_path).exists()) list.add(info);
            }
        }
        return list;
    }

    /** A font updated in the catalogue since its download: the old record goes, true. */
    public boolean checkDelete(TtfInfo cloud, TtfInfo local) {
        if (cloud.timeunix <= local.timeunix) return false;
        root.getWritableDatabase().delete("ttf", "url = ?", new String[]{local.url});
        return true;
    }

    @Override
    public void close() {
        super.close();
        instance = null;
    }
}
