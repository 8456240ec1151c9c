package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 变焦按钮 showing the zoom: a tap switches 1x and 2x, a long press opens the zoom bar.
 */
public class ZoomView extends AppCompatTextView {
    private float mValue = 1f;
    private Callback mCallback;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("1x");
        setOnClickListener(v -> {
            if (mCallback != null) mCallback.onZoomValue(mValue > 1f);
        });
        setOnLongClickListener(v -> {
            if (mCallback != null) mCallback.onRepeat();
            return true;
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void updateValue(Float value) {
        mValue = value;
        setText(String.format(java.util.Locale.US, "%.1fx", value));
    }

    public interface Callback {
        /** @param zoom whether it is zoomed now */
        void onZoomValue(boolean zoom);

        void onRepeat();
    }
}
