/*
 * Builds a plain white dialog in code: a black message line that setProgress replaces, plus a
 * cancel text line that exists only when the Builder was given a listener. The Builder gathers
 * cancelability, touch-outside cancelling and the listener. create() passes the listener to the
 * private constructor and then applies the two flags, so the set of views is fixed once the dialog
 * is built.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * 进度框: a message with progress, and a cancel button when a listener is given.
 */
public class LoadingDialog extends Dialog {
    private final TextView mText;

    public interface OnCancelListener {
        void onCancel();
    }

    private LoadingDialog(Context context, OnCancelListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.setBackgroundColor(Color.WHITE);
        mText = new TextView(context);
        mText.setTextColor(Color.BLACK);
        layout.addView(mText);
        // With no listener there is no cancel line, so the dialog closes only by back or an
        // outside touch (as the Builder's flags allow) or from code.
        if (listener != null) {
            TextView cancel = new TextView(context);
            cancel.setText(R.string.vemultitrack_cancel);
            cancel.setPadding(0, 20, 0, 0);
            // Clicking only calls the listener; the dialog itself is not dismissed here.
            cancel.setOnClickListener(v -> listener.onCancel());
            layout.addView(cancel);
        }
        setContentView(layout);
    }

    public void setProgress(String message) {
        mText.setText(message);
    }

    public static class Builder {
        private final Context mContext;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private OnCancelListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setListener(OnCancelListener listener) {
            mListener = listener;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(mContext, mListener);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }
}
