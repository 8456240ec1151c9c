package com.dalrivio.camera.handler;

/**
 * Told when a pinch on the preview starts and at each of its steps.
 */
public interface ZoomCallback {
    void onScaleBegin();

    void onScale();
}
