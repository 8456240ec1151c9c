// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.custom;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/** Static helpers: toasts (from any thread), logging, grey views, files, week-day numerals. */
public class ext {
    private static final String TAG = "android.support.ext";

    public static void show(Context context, String text) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable toast = () -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run();
        else new Handler(Looper.getMainLooper()).post(toast);
    }

    public static String error(String text) {
        Log.e(TAG, String.valueOf(text));
        return text;
    }

    public static String log(String text) {
        Log.i(TAG, String.valueOf(text));
        return text;
    }

    /** Draws the view in greyscale. */
    public static void setViewGray(View view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /** A file in the app's external files folder (internal files if there is none). */
    public static File externalFile(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), name);
    }

    /** 1..7 gives 一..七. */
    public static String getWeekText(int index) {
        String numerals = "一二三四五六七";
        return index >= 1 && index <= 7 ? numerals.substring(index - 1, index) : String.valueOf(index);
    }
}
