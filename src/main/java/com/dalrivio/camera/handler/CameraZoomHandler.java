package com.dalrivio.camera.handler;

import android.content.Context;
import android.hardware.Camera;

import com.alvaza.recorder.api.ICameraZoomHandler;

/**
 * Keeps the zoom (1x and up) and puts it on the open camera, also after the camera reopens.
 */
public class CameraZoomHandler implements ICameraZoomHandler {
    private final ZoomCallback mCallback;
    private Camera mCamera;
    private float mZoom = 1f;

    public CameraZoomHandler(Context context, ZoomCallback callback) {
        mCallback = callback;
    }

    public void setZoom(Float zoom) {
        if (zoom == null) return;
        mZoom = zoom;
        initializeZoom();
    }

    /** A pinch starts. */
    public void onScaleBegin() {
        if (mCallback != null) mCallback.onScaleBegin();
    }

    /** A pinch step by factor: the new zoom to ask for. */
    public float onScale(float factor) {
        if (mCallback != null) mCallback.onScale();
        return mZoom * factor;
    }

    @Override
    public void setMainCamera(Camera camera) {
        mCamera = camera;
        initializeZoom();
    }

    /** Picks the camera's zoom step closest to the zoom. */
    @Override
    public void initializeZoom() {
        if (mCamera == null) return;
        Camera.Parameters p = mCamera.getParameters();
        if (!p.isZoomSupported()) return;
        int step = 0;
        java.util.List<Integer> ratios = p.getZoomRatios();
        for (int i = 0; i < ratios.size(); i++) {
            if (ratios.get(i) <= getZoomValue()) step = i;
        }
        p.setZoom(step);
        mCamera.setParameters(p);
    }

    /** The zoom in percent, as the camera's zoom ratios are. */
    @Override
    public int getZoomValue() {
        return Math.round(mZoom * 100);
    }
}
