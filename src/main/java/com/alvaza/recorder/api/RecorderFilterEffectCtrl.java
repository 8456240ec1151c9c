package com.alvaza.recorder.api;

/**
 * Handle of a filter effect applied in the recorder preview.
 */
public interface RecorderFilterEffectCtrl {
}
