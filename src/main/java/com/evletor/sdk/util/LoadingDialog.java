/*
 * Shows or dismisses the shared loading dialog. Showing is skipped for a null or finishing
 * activity; cancelling needs no activity.
 */
package com.evletor.sdk.util;

import android.app.Activity;

import com.dalrivio.publik.utils.SysAlertDialog;

/**
 * 加载中 dialog; one at a time.
 */
public class LoadingDialog {
    public static void showLoading(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            SysAlertDialog.showLoadingDialog(activity, "加载中…");
        }
    }

    public static void cancelLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }
}
