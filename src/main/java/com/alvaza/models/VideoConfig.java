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
    private int videoBitRate, videoFrameRate = 30;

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

    /** The size at the aspect (width over height) whose shorter side is minSide. */
    public VideoConfig setAspectRatio(int minSide, float aspectRatio) {
        if (aspectRatio >= 1) {
            return setVideoSize(Math.round(minSide * aspectRatio), minSide);
        }
        return setVideoSize(minSide, aspectRatio > 0 ? Math.round(minSide / aspectRatio) : minSide);
    }

    public VideoConfig setVideoEncodingBitRate(int bitRate) {
        videoBitRate = bitRate;
        return this;
    }

    public VideoConfig setVideoFrameRate(int frameRate) {
        videoFrameRate = frameRate;
        return this;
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
