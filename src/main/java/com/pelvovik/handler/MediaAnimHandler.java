package com.pelvovik.handler;

import android.graphics.RectF;

import com.alvaza.models.MediaObject;

/**
 * 素材动画计算
 */
public class MediaAnimHandler {

    /** Angle (degrees) at (x1, y1) between the lines to (x2, y2) and to (x3, y3). */
    public static double getDegree(int x1, int y1, int x2, int y2, int x3, int y3) {
        double a = Math.atan2(y2 - y1, x2 - x1), b = Math.atan2(y3 - y1, x3 - x1);
        double degree = Math.toDegrees(Math.abs(a - b));
        return degree > 180 ? 360 - degree : degree;
    }

    /** Where the media shows (0..1); the whole canvas when it has no place. */
    public static RectF getShowRectF(MediaObject media, int width, int height) {
        RectF show = media.getShowRectF();
        return show == null ? new RectF(0, 0, 1, 1) : new RectF(show);
    }
}
