package com.alvaza.models;

/**
 * Video settings of an export (size, background, sound encoding); getMediaInfo fills it with what
 * a file has.
 */
public class VideoConfig extends AudioConfig {
    private int width, height;
    private int backgroundColor = 0xFF000000;
    private boolean hasAudio;
    private float duration;

    public VideoConfig setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    /** Width over height; 0 while no size is known. */
    public float getAspectRatio() {
        return height == 0 ? 0 : width / (float) height;
    }

    public VideoConfig setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float seconds) {
        duration = seconds;
    }
}
