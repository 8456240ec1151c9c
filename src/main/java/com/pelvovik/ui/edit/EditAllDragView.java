package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 整页文字框: frames round every caption of the page; the checked one (wordId) is highlighted. A
 * tap on a frame checks it, a tap on the checked one asks to edit it, a tap elsewhere is passed on.
 */
public class EditAllDragView extends View {

    public interface OnFrameListener {
        void onEdit(int wordId);

        void onClickPosition(float x, float y);
    }

    public static class Frame {
        final int id;
        final RectF rect;

        public Frame(int id, RectF rect) {
            this.id = id;
            this.rect = new RectF(rect);
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Frame> mFrames = new ArrayList<>();
    private OnFrameListener mListener;
    /** The checked caption, or -1. */
    public int wordId = -1;

    public EditAllDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    public void setListener(OnFrameListener listener) {
        mListener = listener;
    }

    public void setFrames(List<Frame> frames) {
        mFrames.clear();
        mFrames.addAll(frames);
        setCheckedPosition();
    }

    /** Checks the first caption of the page. */
    public void setCheckedStart() {
        wordId = mFrames.isEmpty() ? -1 : mFrames.get(0).id;
        invalidate();
    }

    /** Keeps the checked caption when it is still on the page, else checks the first. */
    public void setCheckedPosition() {
        for (Frame f : mFrames) {
            if (f.id == wordId) {
                invalidate();
                return;
            }
        }
        setCheckedStart();
    }

    public void setChecked(int id) {
        wordId = id;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = event.getX() / Math.max(1, getWidth()), y = event.getY() / Math.max(1, getHeight());
        for (int i = mFrames.size() - 1; i >= 0; i--) {
            Frame f = mFrames.get(i);
            if (f.rect.contains(x, y)) {
                if (f.id == wordId && mListener != null) {
                    mListener.onEdit(wordId);
                }
                setChecked(f.id);
                return true;
            }
        }
        if (mListener != null) {
            mListener.onClickPosition(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Frame f : mFrames) {
            mPaint.setColor(f.id == wordId ? Color.WHITE : Color.GRAY);
            canvas.drawRect(f.rect.left * getWidth(), f.rect.top * getHeight(), f.rect.right * getWidth(),
                    f.rect.bottom * getHeight(), mPaint);
        }
    }
}
