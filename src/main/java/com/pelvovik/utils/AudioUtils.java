package com.pelvovik.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvovik.model.WebMusicInfo;

import java.util.ArrayList;

/**
 * 本地音乐: the device's songs (MediaStore).
 */
public class AudioUtils {

    public static ArrayList<WebMusicInfo> getAllSongs(Context context) {
        ArrayList<WebMusicInfo> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(new WebMusicInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return list;
    }
}
