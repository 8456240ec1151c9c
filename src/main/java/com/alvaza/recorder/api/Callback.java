package com.alvaza.recorder.api;

/**
 * The callback of shotPicture; a shot made for one goes to the camera's own picture path.
 */
public interface Callback extends ShotPictureCallBack {
}
