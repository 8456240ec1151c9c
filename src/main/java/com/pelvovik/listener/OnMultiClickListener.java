package com.pelvovik.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a second click arriving within 500 ms of the last one.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_INTERVAL = 500;
    private long mLastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mLastClick == 0 || now - mLastClick >= MIN_INTERVAL) {
            mLastClick = now;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
