package com.dalrivio.camera.base;

import android.app.Activity;
import android.content.Context;
import android.support.attach.Call;
import android.view.View;

/**
 * 接入方的广告与导出配置: the host builds one; the latest built is the one get() returns.
 */
public abstract class ActionConfig {
    private static ActionConfig instance;

    public ActionConfig() {
        instance = this;
    }

    public static ActionConfig get() {
        return instance;
    }

    /** 导出前: run onSure to go on with the export. */
    public abstract void onVideoExport(Runnable onSure);

    /** 插屏广告: onCancel runs when it closes. */
    public abstract void onInsertADLoad(Activity activity, Runnable onCancel);

    /** Banner广告: the ad view is handed to onSureCall once loaded. */
    public abstract void onBannerADLoad(Context context, Call<View> onSureCall);

    /** 导出时是否选择尺寸 */
    public abstract boolean onExportWithSizeDialog();
}
