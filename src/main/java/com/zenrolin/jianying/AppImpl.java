package com.zenrolin.jianying;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.app.library.base.DefaultAppConfig;

import java.io.File;

/**
 * 应用入口
 */
public class AppImpl extends Application {

    private static AppImpl instance;

    public static AppImpl getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new DefaultAppConfig(this);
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
}
