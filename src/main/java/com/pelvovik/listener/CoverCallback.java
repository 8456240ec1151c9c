package com.pelvovik.listener;

import com.alvaza.VirtualVideo;

/**
 * 封面: fills the video a cover frame is taken from.
 */
public interface CoverCallback {
    void load(VirtualVideo virtualVideo);
}
