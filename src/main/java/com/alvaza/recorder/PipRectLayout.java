package com.alvaza.recorder;

/**
 * A source shown in the recorder preview and driven from the recording clock.
 */
interface PipRectLayout {
    void reset();

    boolean isVisibility();

    void setVisibility(boolean visibility);

    void seek(long timeMs);

    void release();

    void setPlayState(boolean paused, boolean reset);

    void setTimeScale(double scale);
}
