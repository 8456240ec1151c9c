package com.alvaza.recorder.api;

/**
 * Receives the camera texture of each frame; a positive result other than textureId is the
 * texture to show instead.
 */
public interface IRecorderTextureCallBack {
    int onDrawFrame(int textureId, float[] matrix, int flags);
}
