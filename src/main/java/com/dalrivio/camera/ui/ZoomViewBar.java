/*
 * Seek bar for zoom whose progress of 0 to 70 stands for 1.0x to 8.0x in tenths. It reports the
 * zoom, not the raw progress, to one OnSeekListener: a touch reports its start, each change and
 * its end.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 变焦条 from 1x to 8x in steps of 0.1.
 */
public class ZoomViewBar extends AppCompatSeekBar {
    private OnSeekListener mListener;

    public ZoomViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 70 tenths above 1x give the top: progress 70 gives 1 + 7.0 = 8.0x.
        setMax(70);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are passed on, so a setValue call from the zoom state does not
                // come back as a new seek.
                if (fromUser && mListener != null) mListener.onSeek(value());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onSeekStart(value());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onSeekEnd(value());
            }
        });
    }

    private float value() {
        return 1 + getProgress() / 10f;
    }

    public void setValue(Float value) {
        // Rounds to the nearest tenth: 2.04 gives round(10.4) = 10, which is 2.0x; the seek bar
        // clamps results outside 0 to 70.
        setProgress(Math.round((value - 1) * 10));
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mListener = listener;
    }

    public interface OnSeekListener {
        void onSeekStart(float progressF);

        void onSeek(float progressF);

        void onSeekEnd(float progressF);
    }
}
