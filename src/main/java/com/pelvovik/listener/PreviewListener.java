package com.pelvovik.listener;

/**
 * 播放状态: besides the position, the player's prepared, play/pause and completion.
 */
public interface PreviewListener extends PreviewPositionListener {
    void onPrepared();

    void onPlayPause(boolean isPlaying);

    void onCompletion();
}
