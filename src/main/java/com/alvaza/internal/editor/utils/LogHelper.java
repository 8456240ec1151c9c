/*
 * Thin wrappers sending tagged messages to Android's log at info, warning and error levels.
 */
package com.alvaza.internal.editor.utils;

import android.util.Log;

public class LogHelper {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
