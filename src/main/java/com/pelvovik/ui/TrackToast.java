/*
 * Builds an AlertDialog asking whether to track again, with cancel and sure buttons that forward
 * to the Builder's listener. The Builder holds cancelability, outside-touch cancelling and the
 * listener until create() applies the message, both flags and both buttons together.
 */
package com.pelvovik.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.pelvovik.R;

/**
 * 重新跟踪: asks before tracking data is replaced.
 */
public class TrackToast extends AlertDialog {

    public interface OnLoadingListener {
        void onCancel();

        void onSure();
    }

    private TrackToast(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private boolean mCancelable = true, mOutside = true;
        private OnLoadingListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean outside) {
            mOutside = outside;
            return this;
        }

        public Builder setListener(OnLoadingListener listener) {
            mListener = listener;
            return this;
        }

        public TrackToast create() {
            TrackToast toast = new TrackToast(mContext);
            toast.setMessage(mContext.getString(R.string.vemultitrack_track_again));
            toast.setCancelable(mCancelable);
            toast.setCanceledOnTouchOutside(mOutside);
            // The lambdas read the Builder's mListener at click time, so a listener set on the
            // same Builder even after create() is still used. The field must be non-null by the
            // first click.
            toast.setButton(BUTTON_NEGATIVE, mContext.getString(R.string.cancel), (d, w) -> mListener.onCancel());
            toast.setButton(BUTTON_POSITIVE, mContext.getString(R.string.sure), (d, w) -> mListener.onSure());
            return toast;
        }
    }
}
