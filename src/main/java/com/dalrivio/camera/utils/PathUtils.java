package com.dalrivio.camera.utils;

import android.os.Environment;

import java.io.File;

/**
 * 相机目录: the folders under the root given at SdkEntry.initialize, and the gallery folder.
 */
public class PathUtils {
    private static String mRootPath;

    public static void initialize(String rootPath) {
        mRootPath = rootPath;
    }

    private static String folder(String name) {
        File dir = new File(mRootPath, name);
        dir.mkdirs();
        return dir.getPath();
    }

    /** 录制的视频 */
    public static String getVideoPath() {
        return folder("video");
    }

    /** assets copied out of the apk */
    public static String getAssetPath() {
        return folder("asset");
    }

    /** AE模板 */
    public static String getAETemplatePath() {
        return folder("aetemplate");
    }

    /** 滤镜 */
    public static String getFilterPath() {
        return folder("filter");
    }

    /** 粒子特效的图片 */
    public static String getParticlePath() {
        return folder("particle");
    }

    public static String getPicFileNameForSdcard() {
        return new File(folder("picture"), "PIC_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    public static String getMp4FileNameForSdcard() {
        return new File(getVideoPath(), "REC_" + System.currentTimeMillis() + ".mp4").getPath();
    }

    /** The gallery's own folder below API 29. */
    public static String getVEDCIM() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ve");
        dir.mkdirs();
        return dir.getPath();
    }

    /** The gallery's folder as MediaStore names it from API 29. */
    public static String getRerativePath() {
        return Environment.DIRECTORY_DCIM + "/ve";
    }

    public static void deleteFile(String path) {
        if (path != null) new File(path).delete();
    }
}
