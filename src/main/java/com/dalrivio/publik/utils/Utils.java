package com.dalrivio.publik.utils;

import android.content.Context;

import android.support.custom.ext;

/**
 * SDK工具
 */
public class Utils {

    /** Readies the SDK's folders under its root. */
    public static void initialize(Context context, String rootPath) {
        PathUtils.initialize(rootPath);
    }

    /** The clip's filters from its tone values (as the camera builds them). */
    public static java.util.List<com.alvaza.models.VisualFilterConfig> getFilterList(IMediaParamImp paramImp) {
        return com.dalrivio.camera.utils.Utils.getFilterList(paramImp);
    }

    /** Toast from any thread. */
    public static void autoToastNomal(Context context, String msg) {
        ext.show(context, msg);
    }
}
