package com.dalrivio.api.callback;

import android.content.Context;

/**
 * 导出回调: a lite screen asks the host before it exports; the host answers with
 * BaseSdkEntry.onContinueExport.
 *
 * @see com.dalrivio.api.BaseSdkEntry#EXPORT_VIDEO
 */
public interface IExportCallBack {
    void onExport(Context context, int type);
}
