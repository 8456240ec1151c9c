// Stand-in for the engine's native video recorder (GL frame encoder, AAC encoder and MP4 muxer).
// It keeps the recording's state and clock like the real one and, when a recording is stopped
// with save, writes an MP4 header (MediaProbe, no coded samples) at the output path with the
// recorded length and video size, a sound track when sound was recorded, and a description of
// the frame rate, bitrate, speed, rotation and frame count. Start and end are reported through
// RecorderManager as the real recorder does.
package com.alvaza.recorder;

import android.opengl.EGLContext;
import android.os.SystemClock;

import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.internal.editor.SurfaceRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Recorder {
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 2;

    private final int sourceType;
    private ErrorListener errorListener;
    private RecordEngine.EncodeDataCallback encodeDataCallback;
    private int state = STATE_IDLE;
    private String outputPath;
    private double speed = 1;
    private long startUptime;
    private int rotation;
    private int videoWidth;
    private int videoHeight;
    private int volumeLevel = 100;
    private boolean audioEnabled;
    private boolean audioMuted;
    private boolean silentMode;
    private boolean audioStarted;
    private long encodedFrames;
    private long encodedSamples;

    public Recorder(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setEncodeDataCallback(RecordEngine.EncodeDataCallback callback) {
        encodeDataCallback = callback;
    }

    public void setOutputPath(String key, String path, double speed) {
        outputPath = path;
        this.speed = speed > 0 ? speed : 1;
    }

    /**
     * Starts a recording into path. At speed 2 every second recorded gives half a second of video.
     */
    public void start(String path, String cachePath, double speed) throws RecorderException {
        setOutputPath(null, path, speed);
        startRecord();
    }

    /**
     * Starts with the output set by setOutputPath (or an encode-data callback). Throws -4 while
     * recording and -16 when the output cannot be created.
     */
    public void startRecord() throws RecorderException {
        if (state == STATE_RECORDING)
            throw new RecorderException(-4, "Recording...");
        if (outputPath == null && encodeDataCallback == null)
            throw new RecorderException(-16, "No output path");
        if (outputPath != null) {
            File file = new File(outputPath);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try {
                new FileOutputStream(file).close();
            } catch (IOException e) {
                throw new RecorderException(-16, "Output not writable: " + outputPath);
            }
        }
        encodedFrames = 0;
        encodedSamples = 0;
        startUptime = SystemClock.uptimeMillis();
        state = STATE_RECORDING;
        RecorderManager.getInstance().setRecordSpeed(speed);
        RecorderManager.getInstance().notifyRecordStart(1, outputPath);
    }

    /**
     * With save, the output file is written and the end reported; without, the recording is
     * dropped. Returns false when nothing was recording.
     */
    public boolean stop(boolean save) {
        if (state != STATE_RECORDING)
            return false;
        int duration = getDuration();
        CameraConfig config = RecorderManager.getInstance().getConfig();
        long frames = Math.max(encodedFrames, duration * (long) config.getVideoFrameRate() / 1000);
        state = STATE_IDLE;
        audioStarted = false;
        if (!save) {
            if (outputPath != null) new File(outputPath).delete();
            return true;
        }
        // The final progress, so the recording clock holds the exact length of this segment.
        RecorderManager.getInstance().dispatchInfo(RecorderManager.INFO_RECORD_STATUS, duration, (int) frames);
        if (outputPath != null) {
            String description = "frameRate=" + config.getVideoFrameRate()
                    + " bitrate=" + config.getVideoBitrate() + " speed=" + speed
                    + " rotation=" + rotation + " frames=" + frames;
            try {
                MediaProbe.write(outputPath, duration, videoWidth > 0 ? videoWidth : config.getVideoWidth(),
                        videoHeight > 0 ? videoHeight : config.getVideoHeight(),
                        audioEnabled && !audioMuted && !silentMode, description);
            } catch (IOException e) {
                if (errorListener != null) errorListener.onError(-16, e.getMessage());
                RecorderManager.getInstance().notifyRecordFailed(-16, e.getMessage());
                return false;
            }
        }
        RecorderManager.getInstance().notifyRecordEnd(1, outputPath);
        return true;
    }

    /**
     * Output duration in ms of the running recording: the time recorded divided by the speed.
     */
    public int getDuration() {
        if (state != STATE_RECORDING) return 0;
        return (int) ((SystemClock.uptimeMillis() - startUptime) / speed);
    }

    public boolean isRecording() {
        return state == STATE_RECORDING;
    }

    public boolean isStarted() {
        return state == STATE_RECORDING;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isPreparing() {
        return false;
    }

    public int getState() {
        return state;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setSilentMode(boolean silent) {
        silentMode = silent;
    }

    public void setAudioMuted(boolean muted) {
        audioMuted = muted;
    }

    public void setVolumeLevel(int level) {
        volumeLevel = level;
    }

    public void setMusicFilterType(int type) {
    }

    public void setFilterIndex(int index) {
    }

    public void startAudioEncoder() throws RecorderException {
        if (state != STATE_RECORDING)
            throw new RecorderException(-3, "Recorder not started");
        audioStarted = true;
    }

    public void onAudioStateChanged(boolean started) {
        audioStarted = started;
    }

    public boolean isRecordingAudio() {
        return audioStarted && state == STATE_RECORDING;
    }

    /**
     * Counts the microphone samples taken in; returns the bytes taken, or -3 when not recording.
     */
    public int audioEncodeAndTransmit(short[] data, int length) {
        if (state != STATE_RECORDING) return -3;
        encodedSamples += length;
        return length * 2;
    }

    public int encodeAudio(byte[] data) {
        if (state != STATE_RECORDING) return -3;
        encodedSamples += data.length / 2;
        return data.length;
    }

    public int mixAudioData(int track, byte[] data, float timeMs, int size, int offset) {
        return state == STATE_RECORDING ? size : -3;
    }

    public void mixAudioBuffer(int track, ByteBuffer buffer, float factor, int size, int offset) {
    }

    public boolean prepareVideoFrame() {
        return state == STATE_RECORDING;
    }

    public void encodeVideoFrame(Object frame, long timeNs) {
        if (state == STATE_RECORDING) encodedFrames++;
    }

    public void setBackgroundColor(int color) {
    }

    public boolean initEGLContext(EGLContext context) {
        return context != null;
    }

    public void setSharedContext(EGLContext context) {
    }

    public void setSurfaceRenderer(SurfaceRenderer renderer) {
    }

    public void initializeTransmit(SurfaceRenderer renderer) {
    }

    public void stopTransmit() {
    }

    public void uninitializeTransmit() {
    }

    public void release() {
        stop(false);
    }

    public interface ErrorListener {
        void onError(int errorType, String errorInfo);
    }
}
