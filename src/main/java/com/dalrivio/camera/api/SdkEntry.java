/*
 * Static entry point: initialize stores the application context, key and root path, hands the
 * context to AppConfiguration and the root to PathUtils, and builds the SdkService. Until
 * initialize runs, getSdkService returns null and isInitialized is false, so it must come before
 * anything that reads the configs.
 */
package com.dalrivio.camera.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrivio.camera.activity.RecorderActivity;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.utils.PathUtils;

/**
 * 相机SDK入口
 */
public class SdkEntry {
    private static Context mContext;
    private static String mAppKey;
    private static String mRootPath;
    private static SdkService mSdkService;

    public static void initialize(Context context, String appKey, String rootPath) {
        // The application context is kept so that the static field does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        mAppKey = appKey;
        mRootPath = rootPath;
        AppConfiguration.initContext(mContext);
        PathUtils.initialize(rootPath);
        mSdkService = new SdkService();
    }

    public static boolean isInitialized() {
        return mContext != null;
    }

    /** The configs, restored from the SDK's preferences at initialize. */
    public static SdkService getSdkService() {
        return mSdkService;
    }

    /**
     * 拍摄
     */
    public static void record(Context context, int tabId) {
        Intent intent = new Intent(context, RecorderActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
