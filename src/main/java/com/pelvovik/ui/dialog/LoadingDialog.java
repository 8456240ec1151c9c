/*
 * A SimpleDialog with one empty text line whose words setText replaces; it has no buttons.
 */
package com.pelvovik.ui.dialog;

import android.content.Context;
import android.widget.TextView;

/**
 * 加载中 with a message.
 */
public class LoadingDialog extends SimpleDialog {
    private final TextView mText;

    public LoadingDialog(Context context) {
        super(context);
        mText = text("");
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
