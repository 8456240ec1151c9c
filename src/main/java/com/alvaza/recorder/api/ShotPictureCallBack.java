package com.alvaza.recorder.api;

import android.graphics.Bitmap;

/**
 * Takes a shot's bitmap instead of a saved file; the receiver owns the bitmap.
 */
public interface ShotPictureCallBack {
    void onShotPicture(Bitmap bitmap);

    void onShotFailed(int code, String msg);
}
