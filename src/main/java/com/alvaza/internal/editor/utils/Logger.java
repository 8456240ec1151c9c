/*
 * Sends tagged messages to Android's log at debug or warning level.
 */
package com.alvaza.internal.editor.utils;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
