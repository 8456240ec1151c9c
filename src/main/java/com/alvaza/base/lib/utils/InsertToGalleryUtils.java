/*
 * insertToGallery inserts one MediaStore row and, from API 29, streams the file's bytes into it.
 * It returns the row's uri, or null when the insert yields none or the copy throws; a failed copy
 * also deletes the row.
 */
package com.alvaza.base.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Puts a saved video or picture into the gallery (MediaStore: a picture, by its name, among the
 * images with its own type, anything else among the videos as MP4); from Android 10 it is copied
 * under the relative path.
 */
public class InsertToGalleryUtils {
    public static Uri insertToGallery(Context context, String path, String title, String relativePath) {
        File file = new File(path);
        // A name guessed as image/png keeps that type among Images; a null guess or any non-image
        // type is stored as video/mp4.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        boolean picture = mime != null && mime.startsWith("image/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, picture ? mime : "video/mp4");
        // Before API 29 the row points at the existing file through DATA and nothing is copied.
        // From 29 the provider places the file under RELATIVE_PATH and receives the bytes below.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        } else {
            values.put(MediaStore.MediaColumns.DATA, path);
        }
        Uri uri = context.getContentResolver().insert(picture ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null && Build.VERSION.SDK_INT >= 29) {
            try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                // If openOutputStream yields null, the loop never runs and the uri is still
                // returned.
                for (int n; out != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
        }
        return uri;
    }
}
