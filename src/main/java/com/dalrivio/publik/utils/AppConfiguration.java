/*
 * Gives the SDK's private preferences file through a statically kept application context set by
 * initContext.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地配置 (SharedPreferences "ve_sdk_configuration").
 */
public class AppConfiguration {
    private static Context mContext;

    public static void initContext(Context context) {
        // Keeping the application context, not an activity, avoids holding a screen alive in a
        // static field.
        mContext = context.getApplicationContext();
    }

    /** Null until initContext has run. */
    public static SharedPreferences getSharedPreferences() {
        return mContext == null ? null : mContext.getSharedPreferences("ve_sdk_configuration", Context.MODE_PRIVATE);
    }
}
