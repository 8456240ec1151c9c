/*
 * Passes info, warning and error messages with their tag unchanged to android.util.Log.
 */
package com.alvaza.utils;

/**
 * The engine's logger; goes to android.util.Log.
 */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
