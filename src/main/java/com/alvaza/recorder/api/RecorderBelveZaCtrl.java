package com.alvaza.recorder.api;

/**
 * Handle of an AE template playing over the recorder preview.
 */
public interface RecorderBelveZaCtrl {
    boolean isVisibility();

    void setVisibility(boolean visibility);

    /**
     * When the template shows, in seconds from its first drawn frame, and whether it repeats past
     * its end.
     */
    class Parameters {
        public float startTime;
        public boolean repeat;
    }
}
