package com.zenrolin.jianying;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.attach.Call;
import android.view.View;

import com.app.ad.BannerAd;
import com.app.ad.InterstitialAd;
import com.app.library.base.DefaultAppConfig;
import com.ve.library.DalriVio;
import com.zenrolin.mycommon.UserManager;

import java.io.File;

/**
 * 应用入口: the rewards config at once; the video SDKs once the privacy notice is agreed to.
 */
public class AppImpl extends Application {

    private static AppImpl instance;
    private DalriVio veSdk;

    public static AppImpl getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new DefaultAppConfig(this);
        UserManager.getInstance().init(this);
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(MainActivity.KEY_PRIVACY_AGREED, false)) {
            initVeSdk();
        }
    }

    /** Initialises the three video SDKs once. */
    public void initVeSdk() {
        if (veSdk == null) {
            veSdk = new VeSdk(this);
        }
    }

    /*
     * 将路径转化成文件 (the same folder rule as DalriVio's own helper)
     */
    public File getExternalFilesDirEx(Context context, String type) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(type);
        }
        if (null == dir || !dir.isDirectory()) {
            return new File(Environment.getExternalStorageDirectory(), type);
        }
        return dir;
    }

    /**
     * The app's SDK set-up. No app key ships with the app, so the SDKs' licence check refuses.
     * Ads come from the ad SDK (here its stand-ins).
     */
    private static class VeSdk extends DalriVio {
        VeSdk(Application app) {
            super(app);
        }

        @Override
        public String appKey() {
            return "";
        }

        @Override
        public String appSecret() {
            return "";
        }

        @Override
        public void onInsertADLoad(Activity activity, Runnable onCancel) {
            new InterstitialAd(activity, "export").show(onCancel);
        }

        @Override
        public void onBannerADLoad(Context context, Call<View> onSureCall) {
            new BannerAd(context).load(onSureCall);
        }
    }
}
