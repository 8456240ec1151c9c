package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 调节条 with a resting value (0 or the middle), dimmed while the user has not moved it.
 */
public class ExtFilterSeekBar extends AppCompatSeekBar {
    private int mDefaultValue;
    private final Paint mTick = new Paint();

    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTick.setColor(0xFFFFFFFF);
    }

    public void setDefaultValue(int value) {
        mDefaultValue = value;
        invalidate();
    }

    /** An untouched value shows dimmed. */
    public void setChangedByHand(boolean changed) {
        setAlpha(changed ? 1f : 0.6f);
    }

    /** A tick marks the resting value. */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * mDefaultValue / (float) Math.max(1, getMax());
        canvas.drawRect(x - 1, 0, x + 1, getHeight() / 4f, mTick);
    }
}
