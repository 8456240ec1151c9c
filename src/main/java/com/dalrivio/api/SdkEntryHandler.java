package com.dalrivio.api;

import android.content.Context;

import com.dalrivio.api.callback.IExportCallBack;

/**
 * Keeps the export callback given at initialize; with none, an export goes on at once.
 */
public class SdkEntryHandler {
    private static final SdkEntryHandler INSTANCE = new SdkEntryHandler();
    private IExportCallBack mIExportCallBack;

    public static SdkEntryHandler getInstance() {
        return INSTANCE;
    }

    public void setIExportCallBack(IExportCallBack callBack) {
        mIExportCallBack = callBack;
    }

    /** 点击导出 */
    public void onExportClick(Context context, int type) {
        if (mIExportCallBack != null) {
            mIExportCallBack.onExport(context, type);
        } else {
            BaseSdkEntry.onContinueExport(context);
        }
    }
}
