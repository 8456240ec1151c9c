package com.zenrolin.jianying.utils;

import android.app.Activity;
import android.net.Uri;

import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.zenrolin.jianying.listener.SaveMediaListener;

import java.io.File;

/**
 * 保存到相册
 */
public class SDKUtils {

    /** Copies the video into the gallery (Movies/剪映); the listener hears of it on the UI thread. */
    public static void onVideoExport(Activity activity, String path, SaveMediaListener listener) {
        ThreadPoolUtils.executeEx(() -> {
            Uri uri = InsertToGalleryUtils.insertToGallery(activity, path, new File(path).getName(), "Movies/剪映");
            if (uri != null) {
                activity.runOnUiThread(() -> listener.onSuccess(path));
            }
        });
    }
}
