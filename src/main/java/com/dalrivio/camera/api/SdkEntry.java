package com.dalrivio.camera.api;

import android.content.Context;

/**
 * 相机SDK入口
 */
public class SdkEntry {
    private static Context mContext;
    private static String mAppKey;
    private static String mRootPath;

    public static void initialize(Context context, String appKey, String rootPath) {
        mContext = context.getApplicationContext();
        mAppKey = appKey;
        mRootPath = rootPath;
    }

    public static boolean isInitialized() {
        return mContext != null;
    }

    /**
     * 拍摄
     */
    public static void record(Context context, int tabId) {
    }
}
