package com.dalrivio.camera.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths of the files a picker hands back.
 */
public class UriUtils {

    /** A file uri's own path; null for one that has no path on disk. */
    public static String getAbsolutePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        return null;
    }

    /** Copies the uri's content into the SDK's folder of the kind; null if it cannot be read. */
    public static String getFilePathFromContentUri(Context context, Uri uri, String kind) {
        String name = "import_" + System.currentTimeMillis();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                String shown = new File(c.getString(0)).getName();
                if (!shown.isEmpty() && !".".equals(shown) && !"..".equals(shown)) name = shown;
            }
        } catch (RuntimeException ignored) {
        }
        File dir = new File(context.getExternalFilesDir(null), kind);
        dir.mkdirs();
        File out = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
            return out.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
