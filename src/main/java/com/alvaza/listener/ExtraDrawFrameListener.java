package com.alvaza.listener;

import com.alvaza.models.ExtraDrawFrame;

/**
 * Draws over each camera frame (an on-screen display). The result is the texture to show: 0 or the
 * frame's own texture keeps the camera picture.
 */
public interface ExtraDrawFrameListener {
    long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object arg);
}
