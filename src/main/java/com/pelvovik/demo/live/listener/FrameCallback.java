package com.pelvovik.demo.live.listener;

import android.graphics.Bitmap;

/**
 * A camera frame, upright, as a picture.
 */
public interface FrameCallback {
    void frame(Bitmap bitmap);
}
