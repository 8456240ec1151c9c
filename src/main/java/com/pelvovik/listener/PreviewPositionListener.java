/*
 * Receives a playback position, in milliseconds, from the player.
 */
package com.pelvovik.listener;

/**
 * 播放进度 (ms)
 */
public interface PreviewPositionListener {
    void onGetPosition(int position);
}
