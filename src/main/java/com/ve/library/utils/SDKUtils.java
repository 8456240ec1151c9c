/*
 * Static helpers for checking files, copying assets, starting playback, loading cover images and
 * formatting timestamps. Each helper delegates to a platform or library call, except isValidFile
 * and getDate, which add their own checks.
 */
package com.ve.library.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.api.SdkEntry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SDKUtils {

    public static boolean isValidFile(String path) {
        // Null or empty paths are invalid; otherwise the file must exist and have a non-zero
        // length.
        boolean bRet = !TextUtils.isEmpty(path);
        if (bRet) {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    public static void assetRes2File(AssetManager am, String srcRes,
                                     String dstPath) {
        CoreUtils.assetRes2File(am, srcRes, dstPath);
    }

    public static void onPlayVideo(Context context, String videoPath, int rotate) {
        SdkEntry.playVideo(context, videoPath, rotate);
    }

    public static void setCover(ImageView iv, String path) {
        // Glide ties the load to the ImageView's lifecycle.
        Glide.with(iv).load(path).into(iv);
    }

    public static String getDate(long time) {
        //yyyy-MM-dd HH:mm:ss
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Uses GMT+8 whatever the device zone is; for example, time 0 formats as "1970-01-01
        // 08:00:00".
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return format.format(time);
        } catch (Exception e) {

        }
        // Reached only if formatting the given time throws; the current time is formatted instead.
        return format.format(System.currentTimeMillis());

    }
}
