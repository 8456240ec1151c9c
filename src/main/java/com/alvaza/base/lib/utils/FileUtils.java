package com.alvaza.base.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * True for an existing file or folder; null or empty paths are false.
     */
    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deleteAll(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteAll(new File(path));
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Copies src to dst (folders made as needed); filter may skip files (null copies all). */
    public static boolean syncCopyFile(File src, File dst, FileFilter filter) {
        if (filter != null && !filter.accept(src)) {
            return false;
        }
        try {
            return copy(new FileInputStream(src), dst);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes in to dst (folders made as needed) and closes it; false when that fails. */
    static boolean copy(InputStream source, File dst) {
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream in = source; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Also true for an app asset named "asset://name" and for a content uri that opens. */
    public static boolean isExist(Context context, String path) {
        if (path != null && path.startsWith("asset://") && context != null) {
            try {
                context.getAssets().open(path.substring("asset://".length())).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        if (path != null && path.startsWith("content://") && context != null) {
            try (java.io.InputStream in = context.getContentResolver().openInputStream(android.net.Uri.parse(path))) {
                return in != null;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
        return isExist(path);
    }
}
