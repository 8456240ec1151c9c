package com.pelvovik.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 加载提示 shared by the editor's screens (one at a time), and their prompts.
 */
public class SysAlertDialog {
    private static ProgressDialog sLoading;

    public static void showLoadingDialog(Context context, String message) {
        cancelLoadingDialog();
        sLoading = ProgressDialog.show(context, null, message, true, false);
    }

    /** A message with two buttons, not shown yet. */
    public static Dialog showAlertDialog(Context context, String message, String negative,
                                         DialogInterface.OnClickListener negativeListener, String positive,
                                         DialogInterface.OnClickListener positiveListener) {
        return com.dalrivio.publik.utils.SysAlertDialog.createAlertDialog(context, null, message, negative, negativeListener,
                positive, positiveListener, true, null);
    }

    /** A message that goes by itself after the time (ms; 0: two seconds). */
    public static void showAutoHideDialog(Context context, String title, String message, int duration) {
        Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing() && dialog.getWindow() != null
                    && dialog.getWindow().getDecorView().isAttachedToWindow()) {
                dialog.dismiss();
            }
        }, duration > 0 ? duration : 2000);
    }

    public static void cancelLoadingDialog() {
        if (sLoading != null && sLoading.isShowing()) {
            sLoading.dismiss();
        }
        sLoading = null;
    }
}
