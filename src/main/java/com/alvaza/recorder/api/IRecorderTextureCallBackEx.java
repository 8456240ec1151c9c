/*
 * A texture callback that also learns the preview size, orientation and each frame's end.
 */
package com.alvaza.recorder.api;

public interface IRecorderTextureCallBackEx extends IRecorderTextureCallBack {
    void onGetCameraPreviewSize(int width, int height, int orientation);

    void onDrawFrameEnd();
}
