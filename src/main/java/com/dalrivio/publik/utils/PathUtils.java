/*
 * Static paths under the SDK root: initialize stores the root and creates the temp and thumbnail
 * folders, and every getter builds on it, so initialize must run first.
 */
package com.dalrivio.publik.utils;

import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

/**
 * SDK目录: the folders under the root given at initialize.
 */
public class PathUtils {
    private static String mRootPath;

    static void initialize(String rootPath) {
        mRootPath = rootPath;
        new File(getTemp()).mkdirs();
        new File(getThumbNail()).mkdirs();
    }

    public static String getRootPath() {
        return mRootPath;
    }

    /** 临时文件 */
    public static String getTemp() {
        return new File(mRootPath, "temp").getPath();
    }

    /** 缩略图缓存 */
    public static String getThumbNail() {
        return new File(mRootPath, "thumbnail").getPath();
    }

    /** 字体文件 of the name. */
    public static String getTTFNameForSdcard(String name) {
        File dir = new File(mRootPath, "ttf");
        // Created on each call so the font can be written at once; name "Sans" gives
        // root/ttf/Sans.ttf.
        dir.mkdirs();
        return new File(dir, name + ".ttf").getPath();
    }

    /** Empties the temp folder. */
    public static void clearTemp() {
        FileUtils.deleteAll(getTemp());
        // Recreated so later users of getTemp still find the folder.
        new File(getTemp()).mkdirs();
    }
}
