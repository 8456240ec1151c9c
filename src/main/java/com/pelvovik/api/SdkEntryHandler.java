package com.pelvovik.api;

import android.content.Context;

import com.pelvovik.callback.IExportCallBack;

/**
 * Keeps the editor's export callback given at initialize; with none, an export goes on at once.
 */
public class SdkEntryHandler {
    private static final SdkEntryHandler INSTANCE = new SdkEntryHandler();
    private IExportCallBack mExportCallBack;

    public static SdkEntryHandler getInstance() {
        return INSTANCE;
    }

    void setExportCallBack(IExportCallBack callBack) {
        mExportCallBack = callBack;
    }

    /** 点击导出模板: the host's template prompt, or on at once. */
    public void onExportTemplateClick(Context context) {
        if (mExportCallBack != null) {
            mExportCallBack.onExportTemplate(context);
        } else {
            SdkEntry.onContinueExportTemplate(context);
        }
    }

    /** 点击导出 */
    public void onExportClick(Context context) {
        if (mExportCallBack != null) {
            mExportCallBack.onExport(context);
        } else {
            SdkEntry.onContinueExport(context, true);
        }
    }
}
