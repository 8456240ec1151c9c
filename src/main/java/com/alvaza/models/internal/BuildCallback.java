package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.VideoObject;

/**
 * Told when a pip build makes a video whose sound plays.
 */
public abstract class BuildCallback {
    public abstract void onAudibleVideo(VideoObject video);
}
