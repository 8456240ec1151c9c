/*
 * Sends a tagged message to Android's log at debug level.
 */
package com.alvaza.internal.editor.utils;

import android.util.Log;

public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
