package com.pelvovik.fragment.cover.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 封面遮罩: the bars' picture and the clear area inside it (0..1).
 */
public class Result {
    private final Bitmap bitmap;
    private final RectF clipRectF;

    public Result(Bitmap bitmap, RectF clipRectF) {
        this.bitmap = bitmap;
        this.clipRectF = clipRectF;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getClipRectF() {
        return clipRectF;
    }
}
