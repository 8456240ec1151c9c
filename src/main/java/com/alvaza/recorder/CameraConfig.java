/*
 * Extends the camera screen's recording settings with the values the recorder itself reads: a
 * fixed 44.1 kHz, 16-bit microphone format, fixed feature switches, the aspect ratio and the
 * preview size and rate. set copies a RecorderConfig into this instance, and from then on the
 * getters answer from the inherited fields and the shared video configuration object.
 */
package com.alvaza.recorder;

import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.recorder.api.RecorderConfig;

import params.VideoConfiguration;

/**
 * The recorder's working configuration: the screen's RecorderConfig plus the camera and preview
 * settings the recorder derives from it.
 */
public class CameraConfig extends RecorderConfig {
    /**
     * One format object is made per config, so every getAudioConfig call returns the same 44100
     * Hz, 16-bit instance.
     */
    private final RecordEngine.SrcAudioFormat audioConfig = new RecordEngine.SrcAudioFormat(44100, 16);
    private int viewWidth;
    private int viewHeight;

    /**
     * Takes over every value of the screen's config.
     */
    public void set(RecorderConfig from) {
        // Size and facing go through the setters because they live in the video configuration
        // rather than in plain fields. Beautify level and key frame interval are not copied and
        // keep this config's own values.
        setVideoSize(from.getVideoWidth(), from.getVideoHeight());
        setEnableFront(from.isEnableFront());
        videoFrameRate = from.getVideoFrameRate();
        videoBitrate = from.getVideoBitrate();
        enableBeautify = from.isEnableBeautify();
        whiteBalance = from.getWhiteBalance();
    }

    public VideoConfiguration getVideoConfiguration() {
        return video;
    }

    public boolean isEnableSimulateRecord() {
        return false;
    }

    public boolean isEnableLowPreview() {
        return false;
    }

    public boolean isEnableCameraAutoClip() {
        return true;
    }

    public boolean isEnableRecordingHint() {
        return false;
    }

    public boolean isToggleVideoStabilization() {
        return false;
    }

    public int getExposureCompensation() {
        return 0;
    }

    public boolean isEnableAudioRecorder() {
        return true;
    }

    public RecordEngine.SrcAudioFormat getAudioConfig() {
        return audioConfig;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return AspectRatioFitMode.KEEP_ASPECTRATIO;
    }

    /**
     * Width over height of the video, or NaN while no size is set. 720x1280 gives 0.5625.
     */
    public float getAspectRatio() {
        if (getVideoWidth() <= 0 || getVideoHeight() <= 0)
            return Float.NaN;
        // The 1.0f factor forces float division; with ints, 720 / 1280 would give 0.
        return getVideoWidth() * 1.0f / getVideoHeight();
    }

    public int getPreviewFrameRate() {
        // The preview runs at the recording frame rate, for example 30 by default.
        return videoFrameRate;
    }

    public int getPreviewWidth() {
        return video.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return video.getPreviewHeight();
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }
}
