package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 跟踪框: the box (pixels of the preview) that tracking follows, dragged with the finger, drawn
 * over the frame of the item that is to follow it. A touch outside the box but on the item hands
 * the touches back to the item's drag frame.
 */
public class TrackView extends View {

    public interface Callback {
        void onTouched();

        RectF getEditDragViewRectF();

        void switch2DragView();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCore = new RectF();
    private RectF mBase;
    private int mWidth, mHeight;
    private Callback mCallback;
    private boolean mUnable;
    private float mLastX, mLastY;

    public TrackView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** The preview's size. */
    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** A box of a fifth of the preview's short side, centred at the point. */
    public void updateCorePoint(int x, int y) {
        float half = Math.max(8, Math.min(mWidth, mHeight) / 10f);
        mCore.set(x - half, y - half, x + half, y + half);
        invalidate();
    }

    public void updateCoreRect(Rect rect) {
        mCore.set(rect);
        invalidate();
    }

    public RectF getCoreRect() {
        return mCore;
    }

    public void setBaseRect(RectF rect) {
        mBase = rect;
        invalidate();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void unableTrackTouch(boolean unable) {
        mUnable = unable;
    }

    /** The box back in the middle. */
    public void reset() {
        updateCorePoint(mWidth / 2, mHeight / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mCore.contains(event.getX(), event.getY())) {
                RectF base = mCallback == null ? null : mCallback.getEditDragViewRectF();
                if (base != null && base.contains(event.getX(), event.getY())) {
                    mCallback.switch2DragView();
                }
                return false;
            }
            mUnable = false;
            mCallback.onTouched();
        } else if (!mUnable && event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.max(-mCore.left, Math.min(mWidth - mCore.right, event.getX() - mLastX));
            float dy = Math.max(-mCore.top, Math.min(mHeight - mCore.bottom, event.getY() - mLastY));
            mCore.offset(dx, dy);
            invalidate();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return !mUnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBase != null) {
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mBase, mPaint);
        }
        mPaint.setColor(Color.YELLOW);
        canvas.drawRect(mCore, mPaint);
    }
}
