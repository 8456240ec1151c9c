/*
 * Draws the record button as a filled circle and, when a total time is set, adds an amber progress
 * arc from the top. Short white marks sit at each segment end. Callers feed elapsed time through
 * setProgress, mark each pause with addPauseTime and roll back with delete. mPauses holds the
 * progress values at those pauses, oldest first.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 拍摄按钮: a ring whose arc is the recorded time of the maximum, with a mark at each segment end;
 * its colour tells the mode (100 MV, 101 video, 102 photo, 103 template) and whether it records.
 */
public class RecorderProgressViewNew extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Progress values at each pause in the order recorded, so the last entry is the latest segment
     * end.
     */
    private final ArrayList<Integer> mPauses = new ArrayList<>();
    private int mStatue = 101;
    private int mProgress;
    private int mTotalTime;
    private boolean mRecording;

    public RecorderProgressViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatue(int statue) {
        mStatue = statue;
        invalidate();
    }

    /** -1 starts over. */
    public void setProgress(int time) {
        if (time < 0) mPauses.clear();
        mProgress = Math.max(0, time);
        invalidate();
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(int time) {
        mTotalTime = time;
        invalidate();
    }

    /** A segment ends here. */
    public void addPauseTime() {
        mPauses.add(mProgress);
    }

    /** Back to the total left after deleting the last segment. */
    public void delete(int total) {
        // Drops each mark beyond the new total; for example, marks 3000 and 7000 with delete(3000)
        // keep only 3000.
        while (!mPauses.isEmpty() && mPauses.get(mPauses.size() - 1) > total) {
            mPauses.remove(mPauses.size() - 1);
        }
        setProgress(total);
    }

    public void setRecording(boolean recording) {
        mRecording = recording;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius leaves 6 px of margin, so half of the 8 px arc stroke fits inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - 6;
        mPaint.setStyle(Paint.Style.FILL);
        // Photo mode (102) fills white; other modes fill red, darker while recording.
        mPaint.setColor(mStatue == 102 ? 0xFFFFFFFF : mRecording ? 0xFFB71C1C : 0xFFF44336);
        // The fill shrinks from 0.8 to 0.5 of the radius while recording.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRecording ? r * 0.5f : r * 0.8f, mPaint);
        // With no total the sweep would divide by zero, so only the circle is drawn.
        if (mTotalTime > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(8);
            mPaint.setColor(0xFFFFD54F);
            float left = getWidth() / 2f - r, top = getHeight() / 2f - r;
            // The sweep is the recorded share of 360 degrees from twelve o'clock; for example,
            // 15000 of 60000 ms sweeps 90 degrees.
            canvas.drawArc(left, top, left + 2 * r, top + 2 * r, -90, 360f * mProgress / mTotalTime, false, mPaint);
            mPaint.setColor(0xFFFFFFFF);
            for (int pause : mPauses) {
                // Each mark is a 2-degree arc starting at its pause's angle.
                canvas.drawArc(left, top, left + 2 * r, top + 2 * r, -90 + 360f * pause / mTotalTime, 2, false, mPaint);
            }
        }
    }
}
