/*
 * Plain alert dialog whose two setters give the positive or the negative button slot the caller's
 * text and click listener.
 */
package com.dalrivio.camera.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框: a message with a confirming and a cancelling button.
 */
public class AlertDialog2 extends android.app.AlertDialog {

    public AlertDialog2(Context context) {
        super(context);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }
}
