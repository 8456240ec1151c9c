package com.alvaza.recorder;

/**
 * Playback of the preview's moving sources (media, blends, filter effects).
 */
public final class PreviewPlayback {
    private PreviewPlayback() {
    }

    public interface Control {
        /**
         * showPreview false pauses; loop true rewinds to the recording clock first.
         */
        void setPlayState(boolean showPreview, boolean loop);

        void setSpeed(double speed);
    }
}
