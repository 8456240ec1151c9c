package com.pelvovik.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 编辑SDK的目录
 */
public class PathUtils {
    private static String mRootPath;

    public static void initialize(String rootPath) {
        mRootPath = rootPath;
    }

    /** A downloaded resource (e.g. an ASR model) by name, under the SDK root's asset folder. */
    public static String getAssetPath(String name) {
        return new File(new File(mRootPath, "asset"), name).getPath();
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
