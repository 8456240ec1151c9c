package com.pelvovik.utils;

import android.graphics.Bitmap;

/**
 * 图片保存: as JPEG (quality 90), or PNG when the path ends in .png.
 */
public class BitmapUtils {

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return com.alvaza.base.lib.utils.BitmapUtils.saveBitmapToFile(bitmap, path.endsWith(".png"), 90, path);
    }
}
