/*
 * Strokes a white arc clockwise from the top whose sweep follows a progress from 0 to 100.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度环 (0-100).
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 3.6 degrees per percent, so 50 sweeps 180 and 100 draws the full ring; the 3 px inset
        // keeps the 6 px stroke inside.
        canvas.drawArc(3, 3, getWidth() - 3, getHeight() - 3, -90, mProgress * 3.6f, false, mPaint);
    }
}
