package com.dalrivio.camera.utils;

/**
 * What the tone panel reports while its sliders move, and the values it edits.
 */
public interface IMediaFilter {
    void onStartTrackingTouch(int seekBarId, float filterProgress);

    void onProgressChanged(float filterProgress);

    void onStopTrackingTouch();

    IMediaParamImp getFilterConfig();
}
