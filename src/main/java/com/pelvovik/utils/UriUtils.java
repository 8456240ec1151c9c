package com.pelvovik.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri与路径: a file path of a Uri (file: or a media content Uri), or a copy of its content.
 */
public class UriUtils {

    /** The path of a file: or MediaStore Uri given as text; other text is taken as a path. */
    public static String getAbsolutePath(Context context, String path) {
        return TextUtils.isEmpty(path) || !path.contains("://") ? path : getAbsolutePath(context, Uri.parse(path));
    }

    public static String getAbsolutePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** Copies the Uri's content into a temp file of the kind (e.g. "audio"); null when unreadable. */
    public static String getFilePathFromContentUri(Context context, Uri uri, String type) {
        String path = PathUtils.getTempFileNameForSdcard(type, "tmp");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return path;
        } catch (Exception e) {
            new File(path).delete();
            return null;
        }
    }
}
