package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 调节条 with a resting value (0 or the middle) and a mark of whether the user moved it.
 */
public class ExtFilterSeekBar extends AppCompatSeekBar {
    private int mDefaultValue;
    private boolean mChangedByHand;

    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultValue(int value) {
        mDefaultValue = value;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }

    public void setChangedByHand(boolean changed) {
        mChangedByHand = changed;
    }

    public boolean isChangedByHand() {
        return mChangedByHand;
    }
}
