package camerautil;

import android.util.Log;

/**
 * Reports recorder failures that are handled but should not pass silently, to the log.
 */
public final class ErrorReporter {
    private static final String TAG = "RecorderCore(Error)";

    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void report(String message) {
        Log.e(TAG, message);
    }
}
