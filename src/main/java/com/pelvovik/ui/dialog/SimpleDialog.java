/*
 * Gives subclasses a white vertical column set as the content view, to which text() appends black
 * lines and button() appends pink clickable labels in a right-aligned row.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The editor's plain dialogs: a column of views with a row of buttons at the bottom.
 */
abstract class SimpleDialog extends Dialog {
    protected final LinearLayout mContent;
    private final LinearLayout mButtons;

    SimpleDialog(Context context) {
        super(context);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setPadding(40, 40, 40, 40);
        mContent.setBackgroundColor(Color.WHITE);
        mButtons = new LinearLayout(context);
        mButtons.setGravity(Gravity.END);
        setContentView(mContent);
    }

    protected TextView text(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setPadding(0, 10, 0, 10);
        mContent.addView(view);
        return view;
    }

    protected TextView button(int textId, View.OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setText(textId);
        view.setTextColor(0xFFFF3B6D);
        view.setPadding(30, 20, 30, 20);
        view.setOnClickListener(listener);
        // The button row joins the column on the first button() call, so it sits below the text
        // added before it. Text added after that call appears below the row, and a dialog without
        // buttons has no row.
        if (mButtons.getParent() == null) {
            mContent.addView(mButtons);
        }
        mButtons.addView(view);
        return view;
    }
}
