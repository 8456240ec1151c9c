package com.alvaza.recorder.api;

import android.hardware.Camera;

/**
 * Keeps the zoom of the open camera, so it survives a reopen.
 */
public interface ICameraZoomHandler {
    void setMainCamera(Camera camera);

    void initializeZoom();

    int getZoomValue();
}
