/*
 * Draws an ImageView's picture, plus a 4-pixel pink stroke inset by 2 pixels while
 * setChecked(true) holds; the stroke is centred on its rectangle, so its outer edge lands on the
 * view's edge.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图: a picture framed when checked, on a dark ground when asked.
 */
public class ExtRoundRectSimpleDraweeView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked;

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(0xFFFF3B6D);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    /**
     * Overloads setBackground with a boolean, so callers choose dark grey or transparent instead
     * of passing a Drawable.
     */
    public void setBackground(boolean dark) {
        setBackgroundColor(dark ? Color.DKGRAY : Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChecked) {
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, mPaint);
        }
    }
}
