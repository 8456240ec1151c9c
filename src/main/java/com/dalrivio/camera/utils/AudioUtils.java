/*
 * Lists the device's audio from MediaStore as MusicData, sorted by title, keeping only rows whose
 * file exists on disk.
 */
package com.dalrivio.camera.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dalrivio.camera.model.MusicData;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地音乐: the songs MediaStore knows whose files are there.
 */
public class AudioUtils {

    public static ArrayList<MusicData> getAllSongs(Context context) {
        ArrayList<MusicData> list = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Audio.Media.TITLE)) {
            // A null cursor yields an empty list; column indexes 0 to 3 follow the order of
            // columns.
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows with no path, or whose file is gone, are skipped.
                if (path == null || !new File(path).exists()) continue;
                MusicData data = new MusicData(path);
                // A null title leaves the name as the MusicData constructor set it.
                if (c.getString(1) != null) data.setName(c.getString(1));
                data.setArtist(c.getString(2));
                data.setDurationMs(c.getLong(3));
                list.add(data);
            }
        }
        return list;
    }
}
