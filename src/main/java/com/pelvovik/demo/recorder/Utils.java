package com.pelvovik.demo.recorder;

import android.app.Activity;
import android.content.Intent;

import com.pelvovik.utils.share.FileUtil;

import java.io.File;

/**
 * 录音文件: a file's name and format, and sharing it through the system.
 */
public class Utils {

    /** The name without folder and format. */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getFileFormat(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(dot + 1) : "";
    }

    /** 分享: the system's chooser for the sound. */
    public static void share2Sys(Activity activity, String path) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(activity, "audio/*", new File(path)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
