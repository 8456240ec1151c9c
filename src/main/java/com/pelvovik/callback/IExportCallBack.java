package com.pelvovik.callback;

import android.content.Context;

/**
 * 编辑导出回调: the editor asks the host before it exports; the host answers with
 * SdkEntry.onContinueExport or SdkEntry.onContinueExportTemplate.
 */
public interface IExportCallBack {
    void onExport(Context context);

    void onExportTemplate(Context context);
}
