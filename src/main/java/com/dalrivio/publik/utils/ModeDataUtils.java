package com.dalrivio.publik.utils;

import android.content.Context;

/**
 * 素材数据: the app key the catalogue requests carry.
 */
public class ModeDataUtils {
    private static String mAppkey;
    private static Context mContext;

    public static void init(String appKey, Context context) {
        mAppkey = appKey;
        mContext = context.getApplicationContext();
    }

    public static String getAppkey() {
        return mAppkey;
    }
}
