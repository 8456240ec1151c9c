package com.pelvovik.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 图片保存: as JPEG (quality 90), or PNG when the path ends in .png; a line of text as a picture.
 */
public class BitmapUtils {

    /** The text drawn on one line (size in pixels) on a clear picture saved at path; the path, or null. */
    public static String textPicture(String text, float size, int color, String path) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(paint.measureText(text) + size / 3)),
                Math.max(1, Math.round(size * 4 / 3)), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, size / 6, size * 25 / 24, paint);
        return saveBitmapToFile(bitmap, path) ? path : null;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return com.alvaza.base.lib.utils.BitmapUtils.saveBitmapToFile(bitmap, path.endsWith(".png"), 90, path);
    }
}
