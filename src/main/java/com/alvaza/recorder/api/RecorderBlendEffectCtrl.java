package com.alvaza.recorder.api;

/**
 * Handle of a blend effect shown in the recorder preview.
 */
public interface RecorderBlendEffectCtrl {
}
