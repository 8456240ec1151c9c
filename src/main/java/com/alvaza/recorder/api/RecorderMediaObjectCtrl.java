package com.alvaza.recorder.api;

/**
 * Handle of a media file played in the recorder preview.
 */
public interface RecorderMediaObjectCtrl {
}
