/*
 * Passes a tagged message to Android's log at debug level.
 */
package com.alvaza.internal.editor.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
