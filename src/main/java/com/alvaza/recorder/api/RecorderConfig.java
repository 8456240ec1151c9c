/*
 * Holds the recording settings as protected fields that CameraConfig reads and copies directly.
 * Size and camera facing are kept in one VideoConfiguration object instead of fields of their own.
 * Until they are set, the defaults are 30 fps, 4,000,000 bit/s, a key frame every second, beautify
 * off and a null white balance.
 */
package com.alvaza.recorder.api;

import params.VideoConfiguration;

/**
 * Recording settings set by the camera screen. Every setter returns this for chaining.
 */
public class RecorderConfig {
    /**
     * Holds the width, height and front-facing flag, which the size and facing getters read back
     * from here.
     */
    protected final VideoConfiguration video = new VideoConfiguration();
    protected int videoFrameRate = 30;
    protected int videoBitrate = 4000 * 1000;
    protected boolean enableBeautify;
    protected int beautifyLevel;
    protected int keyFrameTime = 1;
    protected String whiteBalance;

    /**
     * The setters return RecorderConfig, so a chain started on a subclass continues with the base
     * type.
     */
    public RecorderConfig setVideoSize(int width, int height) {
        video.setVideoSize(width, height);
        return this;
    }

    public RecorderConfig setVideoFrameRate(int frameRate) {
        videoFrameRate = frameRate;
        return this;
    }

    public RecorderConfig setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
        return this;
    }

    /**
     * Facing is stored in the video configuration, so isEnableFront reads it back from there.
     */
    public RecorderConfig setEnableFront(boolean front) {
        video.setFrontFacing(front);
        return this;
    }

    public RecorderConfig setEnableBeautify(boolean enable) {
        enableBeautify = enable;
        return this;
    }

    public RecorderConfig setBeauitifyLevel(int level) {
        beautifyLevel = level;
        return this;
    }

    public RecorderConfig setKeyFrameTime(int seconds) {
        keyFrameTime = seconds;
        return this;
    }

    public RecorderConfig setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
        return this;
    }

    public int getVideoWidth() {
        return video.getWidth();
    }

    public int getVideoHeight() {
        return video.getHeight();
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public boolean isEnableFront() {
        return video.isFrontFacing();
    }

    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }
}
