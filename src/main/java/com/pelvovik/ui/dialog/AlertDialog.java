package com.pelvovik.ui.dialog;

import android.content.Context;

import com.pelvovik.R;

/**
 * 提示框 of the editor: the camera's, with a cancel button.
 */
public class AlertDialog extends com.dalrivio.camera.ui.dialog.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static com.dalrivio.camera.ui.dialog.AlertDialog showAlert(Context context, String title, String message, String positive) {
        return showAlert(context, title, message, positive, context.getString(R.string.cancel));
    }
}
