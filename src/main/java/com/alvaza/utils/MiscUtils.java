package com.alvaza.utils;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Time conversion (seconds and milliseconds) and clip rectangle helpers.
 */
public class MiscUtils {
    public static int s2ms(float s) {
        return Math.round(s * 1000);
    }

    public static float ms2s(int ms) {
        return ms / 1000f;
    }

    public static float ms2s(long ms) {
        return ms / 1000f;
    }

    public static void fixClipRect(float aspect, int width, int height, Rect clip) {
        fixClipRect(aspect, width, height, clip, true);
    }

    /**
     * The largest rect of the given aspect (width / height) centred in width x height. When
     * evenSize is false the size is kept as computed; when true it is rounded down to even numbers,
     * which encoders need.
     */
    public static void fixClipRect(float aspect, int width, int height, Rect clip, boolean evenSize) {
        if (aspect <= 0 || width <= 0 || height <= 0) {
            clip.set(0, 0, Math.max(0, width), Math.max(0, height));
            return;
        }
        int w = width;
        int h = Math.round(width / aspect);
        if (h > height) {
            h = height;
            w = Math.round(height * aspect);
        }
        if (evenSize) {
            w -= w % 2;
            h -= h % 2;
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        clip.set(left, top, left + w, top + h);
    }

    /**
     * Scales the rect about its centre.
     */
    public static RectF zoomRectF(RectF rect, float scaleX, float scaleY) {
        float w = rect.width() * scaleX / 2, h = rect.height() * scaleY / 2;
        return new RectF(rect.centerX() - w, rect.centerY() - h, rect.centerX() + w, rect.centerY() + h);
    }
}
