package com.pelvovik.ui.loading;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * 加载中/加载失败: shows loading, or an error with retry (and cancel unless hidden).
 */
public class CustomLoadingView extends FrameLayout {

    public interface OnCustomLoadingListener {
        /** False when there is nothing to retry. */
        boolean reloadLoading();

        void onCancel();
    }

    private final TextView mMessage;
    private final TextView mRetry;
    private final TextView mCancel;
    private OnCustomLoadingListener mListener;
    private boolean mHideCancel;

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        mMessage = add(column, context.getString(R.string.isloading));
        mRetry = add(column, context.getString(R.string.vemultitrack_retry));
        mCancel = add(column, context.getString(R.string.vemultitrack_cancel));
        mRetry.setVisibility(GONE);
        mCancel.setVisibility(GONE);
        mRetry.setOnClickListener(v -> {
            if (mListener != null && mListener.reloadLoading()) {
                mMessage.setText(R.string.isloading);
                mRetry.setVisibility(GONE);
            }
        });
        mCancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancel();
            }
        });
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView add(LinearLayout column, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(20, 20, 20, 20);
        column.addView(view);
        return view;
    }

    public void setListener(OnCustomLoadingListener listener) {
        mListener = listener;
    }

    public void setHideCancel(boolean hide) {
        mHideCancel = hide;
    }

    public void loadError(String msg) {
        loadError(msg, true);
    }

    public void loadError(String msg, boolean retry) {
        mMessage.setText(msg);
        mRetry.setVisibility(retry ? VISIBLE : GONE);
        mCancel.setVisibility(mHideCancel ? GONE : VISIBLE);
    }
}
