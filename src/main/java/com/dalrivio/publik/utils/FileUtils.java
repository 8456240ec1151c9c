/*
 * Small file helpers: existence is delegated to the library's FileUtils, and the MIME type comes
 * from the name's extension.
 */
package com.dalrivio.publik.utils;

import android.webkit.MimeTypeMap;

/**
 * Files of the SDK.
 */
public class FileUtils {

    public static boolean isExist(String path) {
        return com.alvaza.base.lib.utils.FileUtils.isExist(path);
    }

    /** From the name's extension; "" when unknown. */
    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        // Lower-casing lets "CLIP.MP4" match as "mp4".
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "" : type;
    }
}
