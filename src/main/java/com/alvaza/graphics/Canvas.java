package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * The engine's canvas for AE frames, over android.graphics.Canvas on a bitmap.
 */
public class Canvas extends android.graphics.Canvas {
    public Canvas(Bitmap bitmap) {
        super(bitmap);
    }

    public int saveLayer(int left, int top, int right, int bottom, Paint paint) {
        return saveLayer(left, top, right, bottom, (android.graphics.Paint) paint);
    }
}
