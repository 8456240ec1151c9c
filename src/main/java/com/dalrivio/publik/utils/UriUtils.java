package com.dalrivio.publik.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Paths of the media the SDK is given as text.
 */
public class UriUtils {

    /** A file uri's path; any other text is taken as a path already. */
    public static String getAbsolutePath(Context context, String path) {
        if (path != null && path.startsWith("file://")) return Uri.parse(path).getPath();
        return path;
    }
}
