package com.alvaza.recorder;

/**
 * Plays one source into a preview texture.
 */
public interface TextureController {
    void seekTo(long timeMs);

    void release();

    void pause();

    void setPlayState(boolean showPreview, boolean loop);

    void setSpeed(double speed);

    interface Holder {
        TextureController get();
    }
}
