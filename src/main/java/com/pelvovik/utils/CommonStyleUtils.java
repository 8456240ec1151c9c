package com.pelvovik.utils;

/**
 * 字幕默认样式: the default caption text size, and the size of the preview the captions are laid
 * out in (set once the preview is laid out).
 */
public class CommonStyleUtils {
    public static final float DEFAULT_SIZE = 22;
    private static int sWidth = 1080, sHeight = 1920;

    public static void init(int width, int height) {
        if (width > 0 && height > 0) {
            sWidth = width;
            sHeight = height;
        }
    }

    public static int getWidth() {
        return sWidth;
    }

    public static int getHeight() {
        return sHeight;
    }
}
