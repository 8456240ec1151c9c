/*
 * Crops a bitmap to a fractional clip rectangle, stretches the crop over the whole view and lets
 * the finger pick a pixel from it. Each touch event scales the point into crop pixels and stores
 * that colour. It then reports the colour to the listener and, on ACTION_UP, also signals the
 * lift. getColor returns the last pick, or the crop's centre pixel right after
 * setOriginalDrawable.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色器: shows a frame of the video; the colour under the finger is the one picked.
 */
public class TextColorpickerView extends View {

    public interface ColorListener {
        void onUp();

        void onColorSelected(int color);
    }

    private Bitmap mBitmap;
    private ColorListener mListener;
    private int mColor = Color.WHITE;

    public TextColorpickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The frame (its part clip, fractions) drawn over width x height; the colour starts at its middle. */
    public void setOriginalDrawable(Bitmap bitmap, int angle, RectF clip, int width, int height) {
        // Each edge is rounded separately and each side is at least 1. For example, left 0.25 and
        // right 0.75 on a 200-pixel-wide bitmap start at x 50 with width 100. angle, width and
        // height are not used here.
        mBitmap = bitmap == null ? null : Bitmap.createBitmap(bitmap, Math.round(clip.left * bitmap.getWidth()),
                Math.round(clip.top * bitmap.getHeight()),
                Math.max(1, Math.round(clip.right * bitmap.getWidth()) - Math.round(clip.left * bitmap.getWidth())),
                Math.max(1, Math.round(clip.bottom * bitmap.getHeight()) - Math.round(clip.top * bitmap.getHeight())));
        if (mBitmap != null) {
            mColor = mBitmap.getPixel(mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
        }
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    public void setListener(ColorListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            // Example: on a 100-pixel-wide crop in a 400-wide view, touch x 200 maps to 50, and x
            // 410 gives 102.5, which clamps to 99.
            int x = (int) Math.max(0, Math.min(mBitmap.getWidth() - 1, event.getX() * mBitmap.getWidth() / getWidth()));
            int y = (int) Math.max(0, Math.min(mBitmap.getHeight() - 1, event.getY() * mBitmap.getHeight() / getHeight()));
            mColor = mBitmap.getPixel(x, y);
            if (mListener != null) {
                mListener.onColorSelected(mColor);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mListener.onUp();
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, new RectF(0, 0, getWidth(), getHeight()), null);
        }
    }
}
