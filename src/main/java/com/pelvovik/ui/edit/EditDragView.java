/*
 * Draws a white frame round a rectangle given in fractions of the view, scaled by the current
 * width and height at each draw so it follows size changes; null hides the frame.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 编辑框: a frame drawn round the item being edited (its rect in 0..1 of this view).
 */
public class EditDragView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect;

    public EditDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
    }

    public void setFrame(RectF rect) {
        // Copies the rect, so later changes to the caller's object don't move the frame until
        // setFrame is called again.
        mRect = rect == null ? null : new RectF(rect);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mRect != null) {
            canvas.drawRect(mRect.left * getWidth(), mRect.top * getHeight(), mRect.right * getWidth(),
                    mRect.bottom * getHeight(), mPaint);
        }
    }
}
