package com.alvaza.recorder.api;

/**
 * Recorder events. Codes of 1 or more mean success: onCamera -2 is a refused camera, onPrepared
 * -401 a refused licence, onRecordFailed -3 a failed microphone.
 */
public interface IRecorderCallBackShot {
    void onPermissionFailed(int permission, String msg);

    void onScreenShot(int result, String path);

    void onRecordFailed(int result, String msg);

    void onRecordEnd(int result, String path);

    void onRecordBegin(int result, String msg);

    void onCamera(int result, String msg);

    void onPrepared(int result, String msg);

    /**
     * During recording: the running segment's duration in ms, its frame index and the total
     * recorded time in ms.
     */
    void onGetRecordStatus(int duration, int frameIndex, int totalTime);
}
