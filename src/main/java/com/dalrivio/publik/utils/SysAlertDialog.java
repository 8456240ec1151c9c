/*
 * Static helpers for dialogs: an alert shown at once, an alert built but not shown, a progress
 * dialog from a string resource, and one tracked loading dialog. Only showLoadingDialog records
 * its dialog, so cancelLoadingDialog dismisses that one and no other.
 */
package com.dalrivio.publik.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalrivio.publik.ui.ExtProgressDialog;

/**
 * 系统弹窗
 */
public class SysAlertDialog {
    /** The loading dialog on screen, if any. */
    private static Dialog mLoadingDialog;

    /**
     * Title and two buttons with no message; a null listener still lets a button tap close the
     * dialog, as AlertDialog does.
     */
    public static Dialog showAlertDialog(Context context, String title, String positive,
                                         DialogInterface.OnClickListener positiveListener, String negative,
                                         DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .create();
        dialog.show();
        return dialog;
    }

    /** A message with two buttons, not shown yet. */
    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negative, DialogInterface.OnClickListener negativeListener,
                                           String positive, DialogInterface.OnClickListener positiveListener,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The caller must call show; cancelable false blocks back-key and outside-tap cancelling,
        // and cancelListener runs only on cancel, not on a button tap.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negative, negativeListener)
                .setPositiveButton(positive, positiveListener)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .create();
    }

    public static ExtProgressDialog showProgressDialog(Context context, int messageId, boolean indeterminate,
                                                       boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ExtProgressDialog dialog = new ExtProgressDialog(context);
        // messageId must be a string resource, since getString throws for any other id.
        dialog.setMessage(context.getString(messageId));
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /** 加载中 */
    public static Dialog showLoadingDialog(Context context, String message) {
        // Dismisses the previous loading dialog first, so at most one is tracked and an earlier
        // one is not left showing.
        cancelLoadingDialog();
        ExtProgressDialog dialog = new ExtProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
        mLoadingDialog = dialog;
        return dialog;
    }

    public static void cancelLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            // Cleared so a second cancel does nothing.
            mLoadingDialog = null;
        }
    }
}
