/*
 * Plain dialog built in code: a vertical layout with a message TextView above a horizontal
 * ProgressBar, whose setters pass straight through to those two views.
 */
package com.dalrivio.publik.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度弹窗: a message above a horizontal bar.
 */
public class ExtProgressDialog extends Dialog {
    private final ProgressBar mBar;
    private final TextView mMessage;

    public ExtProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp in pixels; at density 2 this is 40 px of padding on each side.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(mMessage = new TextView(context));
        // The horizontal style attribute gives a bar rather than a spinner; its width is ten times
        // the padding, 200 dp, so 400 px at density 2.
        layout.addView(mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal),
                new LinearLayout.LayoutParams(pad * 10, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setMax(int max) {
        mBar.setMax(max);
    }

    public void setIndeterminate(boolean indeterminate) {
        mBar.setIndeterminate(indeterminate);
    }

    public void setProgress(int progress) {
        mBar.setProgress(progress);
    }

    public int getProgress() {
        return mBar.getProgress();
    }
}
