/*
 * Transparent view that turns touches into focus and zoom requests for the camera. Every event
 * goes to the scale detector first. The tap detector only sees events while no pinch is running,
 * so lifting fingers after a pinch is not read as a tap. Both gestures are ignored until
 * onPrepared sets mPrepared, which nothing here clears. Handlers and the zoom listener come from
 * outside through the setters.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dalrivio.camera.handler.CameraZoomHandler;

/**
 * 预览手势层 over the camera preview: a tap asks to focus there, a pinch zooms. Both wait for the
 * camera to be prepared.
 */
public class GlTouchView extends View {
    private ViewHandler mViewHandler;
    private CameraZoomHandler mZoomHandler;
    private ZoomListener mZoomListener;
    private boolean mPrepared;
    private final GestureDetector mTapDetector;
    private final ScaleGestureDetector mScaleDetector;

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mPrepared && mViewHandler != null) mViewHandler.onFocus((int) e.getX(), (int) e.getY());
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false declines the pinch, so the detector sends no onScale calls for
                // this gesture.
                if (!mPrepared || mZoomHandler == null) return false;
                mZoomHandler.onScaleBegin();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom handler turns each step's scale factor into a zoom value, which is
                // passed on to the listener.
                if (mZoomListener != null) mZoomListener.onZoom(mZoomHandler.onScale(detector.getScaleFactor()));
                return true;
            }
        });
    }

    public void setViewHandler(ViewHandler handler) {
        mViewHandler = handler;
    }

    public void setZoomHandler(CameraZoomHandler handler, ZoomListener listener) {
        mZoomHandler = handler;
        mZoomListener = listener;
    }

    /** The camera is open: gestures count from now on. */
    public void onPrepared() {
        mPrepared = true;
    }

    /** The camera turned: a running pinch does not go on to the other camera. */
    public void updateFocus() {
        // A synthetic ACTION_CANCEL makes the scale detector end any pinch in progress.
        mScaleDetector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch goes on to the views beneath it.
        if (!isEnabled()) return false;
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) mTapDetector.onTouchEvent(event);
        // Consumes every event while enabled, so the later moves and the up of the same gesture
        // keep arriving.
        return true;
    }

    public interface ViewHandler {
        void onFocus(int x, int y);
    }

    public interface ZoomListener {
        void onZoom(float value);
    }
}
