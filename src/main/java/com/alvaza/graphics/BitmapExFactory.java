package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapExFactory {
    /** Null when the file cannot be decoded. */
    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Decoded at a power-of-two reduction so the long side is at most maxSide (0: no limit). */
    public static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (maxSide > 0 && Math.max(o.outWidth, o.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
