/*
 * Alert dialog that is built and shown in one call, with its button actions attached afterwards
 * through chained setters. Each button's handler reads the stored listener only when it is
 * clicked, so a listener set after showAlert returns still takes effect. A button whose listener
 * was never set runs no action of its own.
 */
package com.dalrivio.camera.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框 with a title, a message and two buttons; the buttons' actions are set after it shows.
 */
public class AlertDialog extends android.app.AlertDialog {
    private DialogInterface.OnClickListener mPositive;
    private DialogInterface.OnClickListener mNegative;

    /**
     * Protected: callers go through showAlert, which also shows the dialog.
     */
    protected AlertDialog(Context context) {
        super(context);
    }

    public static AlertDialog showAlert(Context context, String title, String message,
                                        String positive, String negative) {
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, positive, (d, which) -> {
            if (dialog.mPositive != null) dialog.mPositive.onClick(d, which);
        });
        dialog.setButton(BUTTON_NEGATIVE, negative, (d, which) -> {
            if (dialog.mNegative != null) dialog.mNegative.onClick(d, which);
        });
        dialog.show();
        return dialog;
    }

    public AlertDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositive = listener;
        return this;
    }

    public AlertDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        mNegative = listener;
        return this;
    }
}
