/*
 * Drives the legacy camera for the live demo. openCamera picks a camera and a preview size;
 * startPreview binds it to a SurfaceTexture on the given GL texture and copies each NV21 frame
 * into the buffer that getPreviewBuffer returns. openCamera must come before startPreview.
 * closeCamera stops the camera but keeps the texture, while releaseCamera frees both.
 */
package com.pelvovik.demo.live;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * 相机 of the live demo: the device's camera, its preview going to a texture and, as NV21 frames,
 * to getPreviewBuffer (the latest).
 */
@SuppressWarnings("deprecation")
public class CameraHelper {
    private Camera mCamera;
    private SurfaceTexture mTexture;
    private int mTextureId;
    /**
     * Volatile because the preview callback writes it and another thread reads it; it holds a
     * copy, so the camera can reuse its own buffer.
     */
    private volatile byte[] mBuffer;
    private boolean mFront = true;
    private int mWidth, mHeight;

    public boolean isFrontCamera() {
        return mFront;
    }

    /** Opens the camera facing front (or back) with the preview size nearest width x height. */
    public void openCamera(boolean front, int width, int height) {
        mFront = front;
        mWidth = width;
        mHeight = height;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        // The last camera whose facing matches is used; with none, camera 0.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                id = i;
            }
        }
        mCamera = Camera.open(id);
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Nearest by pixel count: a request for 1280x720 (921600 px) prefers 1280x720 over
            // 1920x1080; on a tie the first size wins.
            if (best == null || Math.abs(size.width * size.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
    }

    public void startPreview(int textureId) throws IOException {
        mTextureId = textureId;
        if (mTexture != null) {
            mTexture.release();
        }
        mTexture = new SurfaceTexture(textureId);
        mCamera.setPreviewTexture(mTexture);
        Camera.Size size = getPreviewSize();
        // One buffer sized for NV21 at 12 bits per pixel: 1280x720 needs 1382400 bytes.
        mCamera.addCallbackBuffer(new byte[size.width * size.height * 3 / 2]);
        mCamera.setPreviewCallbackWithBuffer((data, camera) -> {
            // Copied before the buffer is handed back, because the camera writes the next frame
            // into it.
            mBuffer = data.clone();
            camera.addCallbackBuffer(data);
        });
        mCamera.startPreview();
    }

    public Camera.Size getPreviewSize() {
        return mCamera.getParameters().getPreviewSize();
    }

    public byte[] getPreviewBuffer() {
        return mBuffer;
    }

    /** The texture takes the latest preview frame. */
    public void updateTexImage() {
        if (mTexture != null) {
            // Must be called on the thread whose GL context owns the texture.
            mTexture.updateTexImage();
        }
    }

    /** The other camera, previewing into the same texture. */
    public void switchCamera() {
        // Reopens with the stored size request and texture id; if the preview then fails to start,
        // the new camera is closed.
        closeCamera();
        openCamera(!mFront, mWidth, mHeight);
        try {
            startPreview(mTextureId);
        } catch (IOException e) {
            closeCamera();
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared so that readers see no stale frame after the camera closes.
        mBuffer = null;
    }

    public void releaseCamera() {
        closeCamera();
        if (mTexture != null) {
            mTexture.release();
            mTexture = null;
        }
    }
}
