package com.pelvovik.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean isExist(String path) {
        return com.alvaza.base.lib.utils.FileUtils.isExist(path);
    }

    public static boolean syncCopyFile(File src, File dst, FileFilter filter) {
        return com.alvaza.base.lib.utils.FileUtils.syncCopyFile(src, dst, filter);
    }

    /** Writes the text (UTF-8) into the file; false when it cannot be written. */
    public static boolean writeText2File(String text, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the file into the document at uri. */
    public static boolean writeFile(Context context, String path, android.net.Uri uri) {
        try (InputStream in = new java.io.FileInputStream(path); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            in.transferTo(out);
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }

    /**
     * Unzips a file (or an "asset://name" of the app's assets) into the folder and returns the
     * folder.
     */
    public static String unzip(Context context, String zip, String dir) throws IOException {
        String asset = "asset://";
        InputStream in = zip.startsWith(asset) ? context.getAssets().open(zip.substring(asset.length()))
                : new java.io.FileInputStream(zip);
        File root = new File(dir);
        try (ZipInputStream zin = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                File out = new File(root, e.getName());
                if (!out.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    throw new IOException("Bad entry " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(out)) {
                    for (int n; (n = zin.read(buffer)) > 0; ) {
                        o.write(buffer, 0, n);
                    }
                }
            }
        }
        return dir;
    }
}
