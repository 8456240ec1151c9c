/*
 * An extra draw listener that is also told when each frame begins and ends and when drawing is
 * torn down.
 */
package com.alvaza.recorder.api;

import com.alvaza.listener.ExtraDrawFrameListener;

public interface RecorderExtraDrawFrameListener extends ExtraDrawFrameListener {
    void onDrawFrameBegin();

    void onDrawFrameEnd();

    void onDestroyed();
}
