/*
 * Builds a vertical pair of seek bars from 0 to 100: the first is the share of the length kept and
 * starts full, and the second is where that share starts and starts at 0. Both bars share one
 * stop-tracking handler. When a finger lifts from either bar, the handler pulls the start back so
 * that start plus length never passes 100. It then reports both values as fractions to the
 * listener set by setUpListener.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * 音乐裁剪: two bars, the part kept (0..1 of the length) and where it starts (0..1); letting go of
 * either tells the UpListener both values.
 */
public class CropMusicView extends LinearLayout {

    public interface UpListener {
        void onUp(float lengthFraction, float startFraction);
    }

    private final SeekBar mLength;
    private final SeekBar mStart;
    private UpListener mListener;

    public CropMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLength = bar(context, 100);
        mStart = bar(context, 0);
    }

    private SeekBar bar(Context context, int progress) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(100);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: with length 70 and start 50 the sum is 120, so the start becomes 30 and
                // the listener receives 0.7 and 0.3.
                if (mStart.getProgress() + mLength.getProgress() > 100) {
                    mStart.setProgress(100 - mLength.getProgress());
                }
                if (mListener != null) {
                    mListener.onUp(mLength.getProgress() / 100f, mStart.getProgress() / 100f);
                }
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    public void setUpListener(UpListener listener) {
        mListener = listener;
    }

    public SeekBar getLengthBar() {
        return mLength;
    }

}
