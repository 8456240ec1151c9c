/*
 * Records what a VirtualVideoView renders through a Recorder, registering itself as the view's
 * renderer-state and audio-data listener. On the render thread it binds the Recorder to the
 * current EGL context and brackets every drawn frame with prepareVideoFrame and encodeVideoFrame.
 * A start requested by applyPathFunction before the context is bound is held in pendingStart and
 * carried out on the first successful initialize. When the config enables audio, an
 * AudioRecordThread supplies microphone samples, and audio buffers from the player are mixed in as
 * track 1. Teardown runs through stopRecording and then releaseRecorder, which releases at most
 * once.
 */
package com.alvaza.recorder;

import android.opengl.EGL14;
import android.os.SystemClock;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.LogUtil;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.api.IRecorderSourceCustom;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import camerautil.ErrorReporter;

class SourceCustomRecorder implements IRecorderSourceCustom,
        AudioRecordThread.AudioRecordListener, SurfaceRenderer.RendererStateListener,
        EnhanceVideoEditor.AudioDataCallbackListener {
    private final Recorder recorder;
    private final AtomicBoolean released;
    private final boolean audioEnabled;
    private AudioRecordThread audioRecorder;
    private GL2ViewBase glView;
    private VirtualVideoView videoView;
    // Recording was requested before the GL context was bound
    private boolean pendingStart;
    private boolean contextBound;
    /**
     * Opaque black in ARGB until the first frame end copies the renderer's background color.
     */
    private int clearColor = 0xFF000000;

    SourceCustomRecorder() {
        recorder = new Recorder(2);
        // On a recorder error the microphone thread is stopped and dropped, so capture does not
        // continue after the recorder fails.
        recorder.setErrorListener(new Recorder.ErrorListener() {
            @Override
            public void onError(int errorType, String errorInfo) {
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                    audioRecorder = null;
                }
            }
        });

        released = new AtomicBoolean(false);
        audioEnabled = RecorderManager.getInstance().getConfig()
                .isEnableAudioRecorder();

    }

    public SourceCustomRecorder(VirtualVideoView view) {
        this();
        if (null != view)
            view.getInternalView().setRendererStateListener(this);
        videoView = view;
        if (null != view)
            videoView.getInternalView().setAudioDataCallbackListener(this);
    }

    @Override
    public boolean isActive() {
        return null != recorder && recorder.isRecording();
    }

    @Override
    public boolean initialize(final GL2ViewBase view, int viewWidth, int viewHeight) {
        glView = view;
        RecorderManager.getInstance().getConfig().setViewSize(viewWidth, viewHeight);

        recorder.setSurfaceRenderer(null);
        if (null != view) {
            contextBound = recorder.initEGLContext(EGL14.eglGetCurrentContext());
            recorder.setVideoSize(viewWidth, viewHeight);
            int errorCode = contextBound ? 1 : -1;
            RecorderManager.getInstance().dispatchCamera(errorCode, null);
            // Carries out a start that applyPathFunction deferred, then clears the flag so the
            // next initialize does not start recording again.
            if (contextBound && pendingStart) {
                if (audioEnabled) {
                    startAudioRecorder();
                } else {
                    try {
                        recorder.startRecord();
                    } catch (RecorderException e) {
                        RecorderManager.getInstance().notifyRecordFailed(e.getCode(), e.getMessage());
                    }
                }
                pendingStart = false;
            }

        }
        return contextBound;
    }

    @Override
    public int onDrawFrameBegin(SurfaceRenderer renderer) {
        // Binding is retried on every frame until it succeeds, using the renderer's current view
        // and size.
        if (!contextBound) {
            initialize(renderer.getGLView(), renderer.getWidth(), renderer.getHeight());
        }
        videoEncodeAndTransmitBegin();
        return 0;
    }

    @Override
    public void onSurfaceChanged(SurfaceRenderer renderer, int width, int height) {
    }

    @Override
    public void onDrawFrameEnd(SurfaceRenderer renderer, long frameTime) {
        // Read after drawing, then passed to the recorder in videoEncodeAndTransmitEnd for this
        // frame.
        clearColor = renderer.getBackgroundColor();
        videoEncodeAndTransmitEnd();
    }

    @Override
    public void onSurfaceCreated(SurfaceRenderer renderer) {
    }

    @Override
    public void onSurfaceDestroyed(SurfaceRenderer renderer) {
        if (recorder.isRecording()) {
            stopRecording();
        }
        releaseRecorder();
        if (null != videoView) {
            videoView.getInternalView().setRendererStateListener(null);
            videoView.getInternalView().setAudioDataCallbackListener(null);
            videoView = null;
        }
        glView = null;
    }

    @Override
    public void onAudioBufferAvailable(int audioOffset, int audioSize, ByteBuffer buffer) {
        // Player audio is always mixed as track 1 at full volume 1.0.
        recorder.mixAudioBuffer(1, buffer, 1.0F, audioSize, audioOffset);
    }

    @Override
    public void recycle() {
        stopRecording();
        if (null != glView) {
            glView.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    releaseRecorder();
                }
            });
            glView = null;
        }

        if (null != videoView) {
            videoView.getInternalView().setRendererStateListener(null);
            videoView.getInternalView().setAudioDataCallbackListener(null);
            videoView = null;
        }
    }


    private void releaseRecorder() {
        // The flag makes later calls do nothing, for example recycle after onSurfaceDestroyed has
        // already released.
        if (!released.get()) {
            synchronized (this) {
                recorder.stopTransmit();
                recorder.uninitializeTransmit();
                recorder.release();
            }
            released.set(true);
        }
    }

    public void setMuted(boolean muted) {
        if (null != recorder && audioEnabled) {
            recorder.setAudioMuted(muted);
        }
    }

    @Override
    public void onStateChanged(boolean started) {
        recorder.onAudioStateChanged(started);
    }

    @Override
    public boolean videoEncodeAndTransmitBegin() {
        return recorder.prepareVideoFrame();
    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] encodeData) {
        return recorder.isRecording() && recorder.encodeAudio(encodeData) >= 0;
    }

    @Override
    public boolean audioMixEncodeAndTransmit(int trackIndex, byte[] decoderData, float rightNowMs, int audioSize, int audioOffset) {
        // Track indices start at 1; index 0 or less is rejected without calling the recorder.
        return recorder.isRecording() && trackIndex > 0 && recorder.mixAudioData(trackIndex,
                decoderData, rightNowMs, audioSize, audioOffset) >= 0;
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {
        recorder.setBackgroundColor(clearColor);
        if (recorder.isRecording()) {
            // Frames are stamped with elapsedRealtimeNanos, a monotonic clock that keeps counting
            // during deep sleep.
            recorder.encodeVideoFrame(null,
                    SystemClock.elapsedRealtimeNanos());
        }
        return true;
    }

    public void refreshRecorderConfig() {
        if (null != recorder) {
            recorder.setVolumeLevel(RecorderManager.getInstance().getVolumeLevel());
        }
    }

    public boolean isRecordingAudio() {
        return null != recorder && audioEnabled && recorder.isRecordingAudio();
    }

    public void applyRecorderSettings() {
        if (null != recorder) {
            recorder.setMusicFilterType(RecorderManager.getInstance().getMusicFilterType()
                    .ordinal());
            recorder.setFilterIndex(RecorderManager.getInstance().getFilterIndex());
        }
    }

    /**
     * The "PATH_FUN_MIXAUDIO" key sets no output file and sends encoded data to the manager's
     * callback; any other key sets the output path. Recording then starts at once if the context
     * is bound, or is deferred to initialize.
     */
    public void applyPathFunction(String key, String filePath, double rightNowMs) throws RecorderException {
        if ("PATH_FUN_MIXAUDIO".equals(key)) {
            recorder.setSurfaceRenderer((SurfaceRenderer) null);
            recorder.setEncodeDataCallback(RecorderManager.getInstance().getEncodeDataCallback());
        } else {
            recorder.setOutputPath(key, filePath, rightNowMs);
        }
        if (contextBound) {
            if (audioEnabled) {
                startAudioRecorder();
            } else {
                recorder.startRecord();
            }
        } else {
            pendingStart = true;
        }
    }

    /**
     * When an audio config exists and no thread is running, it starts a capture thread and then
     * the recorder. Any RuntimeException or RecorderException rolls both back and is reported with
     * code -3. When a thread already exists and is recording, only the recorder is started, and a
     * failure is reported with code -4.
     */
    private void startAudioRecorder() {
        recorder.setSilentMode(false);
        recorder.setAudioEnabled(true);
        if (null != RecorderManager.getInstance().getConfig()
                .getAudioConfig() && null == audioRecorder) {
            try {
                audioRecorder = new AudioRecordThread(RecorderManager.getInstance().getConfig()
                        .getAudioConfig(), this);
                audioRecorder.startRecording();
                recorder.startRecord();
            } catch (RuntimeException | RecorderException e) {
                recorder.setAudioEnabled(false);
                recorder.stop(false);
                if (null != audioRecorder) {
                    audioRecorder.stopRecording();
                }
                audioRecorder = null;
                RecorderManager.getInstance().notifyRecordFailed(-3, "Audio recorder start failed," + e.getMessage());
                ErrorReporter.report(e);
            }
        } else if (audioRecorder.isRecording()) {
            try {
                recorder.startRecord();
            } catch (RecorderException e) {
                RecorderManager.getInstance().notifyRecordFailed(-4, "Audio recorder start failed," + e.getMessage());
            }
        }
    }

    @Override
    public void onStarted() {
        // This callback is handled as a failed audio start: audio is disabled, the recorder is
        // stopped without finishing, and failure -3 is reported.
        recorder.setSilentMode(true);
        recorder.setAudioEnabled(false);
        recorder.stop(false);
        RecorderManager.getInstance().notifyRecordFailed(-3, "Audio recorder start failed,");
        audioRecorder = null;
    }

    /**
     * The microphone thread is stopped before recorder.stop(true), so no further samples arrive
     * during the stop; the result is the recorder's own.
     */
    public boolean stopRecording() {
        if (null != audioRecorder) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
        return null != recorder && recorder.stop(true);
    }

    @Override
    public void onAudioData(short[] encodeData, int length) {
        int encodeSize = recorder.audioEncodeAndTransmit(encodeData, length);
        // Zero or negative sizes are error codes, and RecorderError.fromCode turns them into the
        // logged message.
        if (encodeSize <= 0) {
            LogUtil.d("SourceCustomRecorder", "Audio encode failed,"
                    + RecorderError
                    .fromCode(encodeSize).message);
        }
    }
}
