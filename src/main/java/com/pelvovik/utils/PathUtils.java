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

    private static String dir(String name) {
        File dir = new File(mRootPath, name);
        dir.mkdirs();
        return dir.getPath();
    }

    /** 特效 (unzipped effects and transitions) */
    public static String getRdEffects() {
        return dir("effects");
    }

    /** 贴纸 */
    public static String getStickerPath() {
        return dir("sticker");
    }

    /** 本地贴纸 (pictures taken from the album) */
    public static String getRdStickerLocal() {
        return dir("sticker_local");
    }

    /** 模板 */
    public static String getTemplatePath() {
        return dir("template");
    }

    /** A file of the name in the template folder. */
    public static String getTemplatePath(String name) {
        return new File(getTemplatePath(), name).getPath();
    }

    /** 录音 */
    public static String getRecorderPath() {
        return dir("recorder");
    }

    /** 配乐 */
    public static String getMusicPath() {
        return dir("music");
    }

    /** 页面背景 by name */
    public static String getBackgroundPath(String name) {
        return new File(dir("background"), name + ".png").getPath();
    }

    public static String getFilePath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    /** A new temp file name: prefix_time.ext under the temp folder. */
    public static String getTempFileNameForSdcard(String prefix, String ext) {
        return new File(dir("temp"), prefix + "_" + System.nanoTime() + "." + ext).getPath();
    }
}
