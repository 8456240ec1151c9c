/*
 * Image view that strokes an amber frame inside its bounds while it is checked.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 封面 with a frame drawn around it while checked.
 */
public class ExtRoundRectSimpleDraweeView extends AppCompatImageView {
    private final Paint mPaint = new Paint();
    private boolean mChecked;

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(0xFFFFD54F);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rect is inset by 3, half of the 6 px stroke, so the whole frame stays inside the
        // view.
        if (mChecked) canvas.drawRect(3, 3, getWidth() - 3, getHeight() - 3, mPaint);
    }
}
