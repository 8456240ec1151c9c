/*
 * Builds a dialog from an inflated layout whose two buttons forward taps to an optional listener.
 * The Builder inflates the view and wires both buttons once, in its constructor. The click
 * handlers read the listener only when a tap happens, so setListener may be called before or after
 * create. create wraps that view in a themed, centered dialog that no tap or back press can
 * dismiss, so it stays open unless the listener closes it.
 */
package com.ve.library;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alvaza.base.lib.utils.CoreUtils;

public class AdDialog extends Dialog {
    private AdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickAdListener {
        void onSure();

        void onCancel();
    }

    public static class Builder {
        private final Context mContext;
        private final View mView;
        private OnClickAdListener mListener;

        public Builder(Context context) {
            this.mContext = context;
            // Inflated with a null parent, so the window settings in create decide the size.
            mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_ad, null);
            initView();
        }

        private void initView() {
            // Taps without a listener are ignored.
            mView.findViewById(R.id.btnSure).setOnClickListener(view -> {
                if(mListener != null) {
                    mListener.onSure();
                }
            });

            mView.findViewById(R.id.btnClose).setOnClickListener(view -> {
                if(mListener != null) {
                    mListener.onCancel();
                }
            });
        }

        public Builder setListener(OnClickAdListener listener) {
            this.mListener = listener;
            return this;
        }

        public AdDialog create() {
            AdDialog dialog = new AdDialog(mContext, R.style.dialog_style);
            dialog.setContentView(mView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is 80% of the screen, so a 1080-pixel-wide screen gives 864 pixels, and
                // the height follows the content.
                window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.draft_rename_anim);
            }
            // Together with the next line, neither an outside touch nor the back button closes the
            // dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

    }
}
