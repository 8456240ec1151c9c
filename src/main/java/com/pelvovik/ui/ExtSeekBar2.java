/*
 * Draws the current progress as white centred text above the thumb while a finger is down or
 * moving, unless setHidePrompt has been called.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 进度条 that shows its value over the thumb while it is dragged (unless the prompt is hidden).
 */
public class ExtSeekBar2 extends AppCompatSeekBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowPrompt = true;
    private boolean mDragging;

    public ExtSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setHidePrompt() {
        mShowPrompt = false;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Any other action, such as ACTION_UP or ACTION_CANCEL, clears the flag, so later redraws
        // no longer show the number.
        mDragging = event.getAction() == android.view.MotionEvent.ACTION_DOWN || event.getAction() == android.view.MotionEvent.ACTION_MOVE;
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowPrompt && mDragging && getThumb() != null) {
            // The x adds the left padding because the thumb's bounds are measured from the padded
            // track; a baseline y equal to the text size puts the text at the top of the view.
            canvas.drawText(String.valueOf(getProgress()), getPaddingLeft() + getThumb().getBounds().centerX(), mPaint.getTextSize(), mPaint);
        }
    }
}
