package com.pelvovik.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载提示 shared by the editor's screens: one at a time.
 */
public class SysAlertDialog {
    private static ProgressDialog sLoading;

    public static void showLoadingDialog(Context context, String message) {
        cancelLoadingDialog();
        sLoading = ProgressDialog.show(context, null, message, true, false);
    }

    public static void cancelLoadingDialog() {
        if (sLoading != null && sLoading.isShowing()) {
            sLoading.dismiss();
        }
        sLoading = null;
    }
}
