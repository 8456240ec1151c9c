package com.alvaza.base.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alvaza.CoreHelper;

import java.io.File;
import java.io.IOException;

/**
 * Device, screen and network helpers.
 */
public class CoreUtils {
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The app's target SDK (the device's when the engine has no context yet). */
    public static int getAppTargetApi() {
        Context context = CoreHelper.getContext();
        return context == null ? Build.VERSION.SDK_INT : context.getApplicationInfo().targetSdkVersion;
    }

    public static DisplayMetrics getMetrics() {
        Context context = CoreHelper.getContext();
        return context == null ? Resources.getSystem().getDisplayMetrics() : getMetrics(context);
    }

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * getMetrics(context).density);
    }

    public static int dpToPixel(float dp) {
        return Math.round(dp * getMetrics().density);
    }

    /** 0 without a connected network, else the network type + 1. */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() + 1 : 0;
    }

    /** True when the screen's real height is more than the height apps get (a navigation bar). */
    public static boolean checkDeviceVirtualBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        return real.heightPixels > getMetrics(activity).heightPixels;
    }

    /** Copies an asset to dstPath (folders made as needed). */
    public static boolean assetRes2File(AssetManager am, String srcRes, String dstPath) {
        try {
            return FileUtils.copy(am.open(srcRes), new File(dstPath));
        } catch (IOException e) {
            return false;
        }
    }
}
