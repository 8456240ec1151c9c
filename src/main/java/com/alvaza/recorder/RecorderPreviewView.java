/*
 * Drives a camera preview, or a non-camera source when the manager's source type is 3, through a
 * SurfaceRenderer, and feeds the rendered frames to a Recorder, which also takes audio from an
 * AudioRecordThread. A private HandlerThread runs the camera work in order: opening, switching and
 * stopping the camera, plus the MSG_RECORDING render requests that each camera preview frame
 * posts. When the renderer reports its surface, it hands its EGL context to the recorder and sends
 * MSG_INIT_START_PREVIEW; openCamera then starts any deferred recording and reports the prepared
 * result once. Photo requests are stored in pendingShot under lock. onPrepareFrame consumes them,
 * either as a GL snapshot of the current frame or through Camera.takePicture, and finishShot or
 * the picture callback then clears the shooting state.
 */
package com.alvaza.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.RendererContext;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderBelveZaCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.recorder.modal.OverlayConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import belveza.BroadcastHelper;
import belveza.NativeInitializer;
import camerautil.ErrorReporter;
import camerautil.ExposureUtils;
import camerautil.PictureSaver;
import camerautil.PictureSizeUtils;
import camerautil.PreviewSizeUtils;
import params.ShotRequest;
import params.VideoConfiguration;

/**
 * 预览
 */
class RecorderPreviewView extends GL2ViewBase implements Handler.Callback, Camera.PreviewCallback,
        AudioRecordThread.AudioRecordListener {
    /**
     * Remembered by setFlashMode and applied again by applyCameraParameters whenever a camera
     * opens, provided that camera lists the mode as supported.
     */
    private String flashMode;
    /**
     * Owns the looper behind handler; release quits it and joins it before the renderer and camera
     * are torn down.
     */
    private HandlerThread handlerThread;
    /**
     * Runs handleMessage on handlerThread, so camera open, switch and stop happen off the caller's
     * thread and in the order they were queued.
     */
    private final Handler handler;
    private static final String TAG = "RecorderCore(Preview)";

    /**
     * Message codes handled by handleMessage; the camera-open request uses the literal 0x02 in
     * startPreviewLoop and handleMessage.
     */
    private static final int MSG_INIT_START_PREVIEW = 0x01;
    private static final int MSG_SWITCH_CAMERA = 0x03;
    private static final int MSG_RECORDING = 0x04;
    private static final int MSG_REFRESH_PREVIEW = 0x05;
    private static final int MSG_INIT_PREVIEW_UTIL = 0x06;
    private static final int MSG_PAUSE_PREVIEW = 0x07;
    private static final int MSG_UNINIT_PREVIEW = 0x08;
    /**
     * The open camera, or null when closed; only openCamera sets it, and stopPreview or the open
     * failure path clears it.
     */
    private Camera camera;
    private final RecorderPreviewUtil previewUtil;
    /**
     * Delay in ms that onPreviewFrame puts before the next render request. The add methods set it
     * to 100, and the next MSG_RECORDING resets it to 0, so the slowdown lasts for one frame.
     */
    private int frameDelay;
    /**
     * Texture the camera previews into, taken from previewUtil in onSurfaceCreated and handed to
     * the camera, the frame listeners and dispatchPrepared.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * While true, onPreviewFrame stops posting render requests; clearAEFragments sets it and each
     * add method clears it.
     */
    private boolean frameHold;
    /**
     * True only after openCamera ended with a non-null camera; stopPreview clears it, and
     * canStartRecord and getCameraOrientation read it.
     */
    private boolean cameraOpened;
    private Recorder recorder;
    private AudioRecordThread audioRecorder;
    /**
     * The single outstanding photo request, guarded by lock; null when there is none.
     */
    private ShotRequest pendingShot;
    /**
     * Set when a photo request is accepted and cleared by finishShot or the picture callback;
     * while set, further shot requests are refused.
     */
    private boolean shooting;
    private Camera.CameraInfo cameraInfo;
    private SurfaceRenderer renderer;
    /**
     * Set in onPrepareFrame when it asks the renderer for a snapshot, so that onDrawFrame builds
     * the thumbnail from that same frame.
     */
    private boolean snapshotPending;
    private CameraMedia cameraMedia;
    private ICameraZoomHandler zoomHandler;
    /**
     * Degrees stored by setRotation; getRecordRotation converts them before they reach the
     * recorder.
     */
    private int rotation;
    /**
     * Set by the first successful MSG_INIT_START_PREVIEW and cleared in onInitializing; it gates
     * the preview loop, canStartRecord and every overlay add and remove method.
     */
    private boolean surfaceReady;
    /**
     * Makes openCamera run the license check and dispatchPrepared once after each surface setup,
     * not again on camera switches.
     */
    private boolean authPending;
    /**
     * Together with the three fields below, holds a startRecord request that arrived before the
     * surface or camera was ready; openCamera replays it.
     */
    private boolean recordPending;
    private String pendingRecordPath;
    private String pendingRecordCachePath;
    private double pendingRecordSpeed;
    private long snapshotStartTime;
    /**
     * Guards pendingShot and its flags, which the caller, GL, UI and camera callback threads all
     * touch.
     */
    private final Object lock = new Object();
    private long shotStartTime;

    /**
     * Listens for custom filter broadcasts and hands each non-null filter to previewUtil through
     * queueEvent, not on the broadcast thread.
     */
    private final BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                final VisualCustomFilter filter = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                if (filter != null) {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            previewUtil.registerCustomFilter(filter);
                        }
                    });
                }
            }
        }
    };

    @Override
    public boolean isActive() {
        // Only true while previewUtil reports recording; startRecord uses it to reject a second
        // start, and reset uses it to decide whether to stop.
        return previewUtil != null && previewUtil.isRecording();
    }

    public void setZoomHandler(ICameraZoomHandler handler) {
        this.zoomHandler = handler;
    }

    /**
     * Read as [width, height] by fixRendererAspect; applyCameraParameters only chooses a picture
     * size when it is non-null.
     */
    private final int[] previewSize;

    /**
     * Marks a pending focus-requiring shot as focused, which lets onPrepareFrame act on it. It is
     * called from the autofocus callbacks, from the 2 s fallback in focusAt, and at once when
     * there is no camera or it faces front. Extra calls only set the same flag again.
     */
    private void finishFocus() {
        synchronized (lock) {
            if (pendingShot != null && pendingShot.focus) {
                pendingShot.focused = true;
            }
        }
    }

    /**
     * Creates the renderer before previewUtil because previewUtil takes it, and starts the
     * HandlerThread before building the Handler on its looper. When process is true, the view uses
     * the transparent EGL config and sits on top with a green background. In simulate-record mode
     * recorder stays null, and previewUtil receives null.
     */
    public RecorderPreviewView(Context context, int[] previewSize, boolean process) {
        super(context);
        this.previewSize = previewSize;
        // Edit mode gets no renderer, so the view can be shown in a layout editor without
        // NativeInitializer.
        if (!isInEditMode()) {
            if (process) {
                initRenderer(true, 16, 8);
                setZOrderMediaOverlay(true);
                setZOrderOnTop(true);
                renderer.setBorderWidth(0);
                renderer.setBorderColor(0);
            } else
                initRenderer(false, 0, 8);
        }
        handlerThread = new HandlerThread("RecorderPThread-" + hashCode());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        // The error listener stops and drops the audio thread, so no more audio is pushed into a
        // recorder that has failed.
        if (!getConfig().isEnableSimulateRecord()) {
            recorder = new Recorder(RecorderManager.getInstance().getSourceType());
            recorder.setErrorListener(new Recorder.ErrorListener() {
                @Override
                public void onError(int error, String m) {
                    if (audioRecorder != null) {
                        audioRecorder.stopRecording();
                        audioRecorder = null;
                    }
                }
            });
        }
        previewUtil = new RecorderPreviewUtil(getContext(), renderer, recorder, handler);
        if (process) {
            previewUtil.setBackgroundColor(0xff00ff00);
        }
        // Registers for custom filter broadcasts; release unregisters the same receiver.
        final IntentFilter filter = new IntentFilter("action_register_custom_filter");
        BroadcastHelper.getInstance().register(filterReceiver, filter);

    }

    /**
     * Either creates and starts a new AudioRecordThread and then the recorder's audio encoder, or,
     * if a thread is already recording, only starts the encoder. recordPending is cleared on every
     * path except the early return when recorder is null.
     */
    private void startAudio() {
        Recorder recorder = this.recorder;
        if (recorder == null)
            return;
        recorder.setSilentMode(false);
        recorder.setAudioEnabled(true);

        // A new audio thread is only made when an audio config exists; with no config and no
        // running thread, no audio is started.
        if (RecorderManager.getInstance().getConfig().getAudioConfig() != null && audioRecorder == null) {
            try {
                audioRecorder = new AudioRecordThread(RecorderManager.getInstance().getConfig().getAudioConfig(),
                        this);
                audioRecorder.startRecording();
                recorder.startAudioEncoder();
            } catch (Exception e) {
                recorder.setAudioEnabled(false);
                recorder.stop(false);
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                }
                audioRecorder = null;
                RecorderManager.getInstance().notifyRecordFailed(-3, "Audio recorder start failed," + e.getMessage());
                ErrorReporter.report(e);
            }
        } else if (audioRecorder != null && audioRecorder.isRecording()) {
            try {
                recorder.startAudioEncoder();
            } catch (RecorderException e) {
                RecorderManager.getInstance().notifyRecordFailed(-4, "Audio recorder start failed," + e.getMessage());
            }
        }
        recordPending = false;
    }

    /**
     * Runs on handlerThread. It returns true only for a repeated MSG_INIT_START_PREVIEW once the
     * surface is ready, which also skips attachContext; every other message returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT_START_PREVIEW: {
                // arg1 carries the state from onSurfaceCreated: 1 when a texture exists, otherwise
                // -6, which goes straight to dispatchPrepared together with the current
                // surfaceTexture.
                if (msg.arg1 == 1) {
                    if (surfaceReady)
                        return true;
                    surfaceReady = true;
                    authPending = true;
                    // Source type 0 picks its camera here: id 1 when front facing is configured
                    // and at least two cameras count, otherwise id 0.
                    if (RecorderManager.getInstance().getSourceType() == 0) {
                        if (getConfig().getVideoConfiguration().isFrontFacing() && getCameraCountLimit() > 1) {
                            cameraId = 1;
                        } else {
                            cameraId = 0;
                        }
                    }
                    startPreviewLoop();
                } else {
                    String m = msg.obj != null ? msg.obj.toString() : null;
                    RecorderManager.getInstance().dispatchPrepared(msg.arg1, m, surfaceTexture);
                }
                attachContext();
            }
            break;
            // A render request. Resetting frameDelay limits the 100 ms slowdown set by the overlay
            // methods to one frame. Source type 3 has no camera frames, so it reposts itself every
            // 16 ms while attached to a window, or without that check below API 19.
            case MSG_RECORDING: {
                synchronized (this) {
                    frameDelay = 0;
                    previewUtil.requestRender();
                    if (RecorderManager.getInstance().getSourceType() == 3) {
                        if (Build.VERSION.SDK_INT < 19 || isAttachedToWindow()) {
                            handler.sendEmptyMessageDelayed(MSG_RECORDING, 16);
                        }
                    }
                }
            }
            break;
            case 0x02: {
                openCamera();
            }
            break;
            // Closes the current camera and moves to the next id: with two cameras 0→1→0, with one
            // camera (0+1)%1 keeps id 0.
            case MSG_SWITCH_CAMERA: {
                stopPreview();
                cameraId = (cameraId + 1) % getCameraCountLimit();
                openCamera();
            }
            break;
            case MSG_UNINIT_PREVIEW: {
                stopPreview();
            }
            break;
            case MSG_REFRESH_PREVIEW: {
                if (previewUtil != null) {
                    previewUtil.refresh(msg.arg1 == 1);
                }
            }
            break;
            case MSG_INIT_PREVIEW_UTIL: {
                if (previewUtil != null) {
                    previewUtil.init();
                }
            }
            break;
            case MSG_PAUSE_PREVIEW: {
                if (previewUtil != null) {
                    previewUtil.pause();
                }
            }
            break;
        }
        return false;
    }


    /**
     * Drops pending render requests and any stop already queued, then queues exactly one stop, so
     * it runs after camera work already on the handler thread.
     */
    private void stopPreviewLoop() {
        handler.removeMessages(MSG_RECORDING);
        handler.removeMessages(MSG_UNINIT_PREVIEW);
        handler.obtainMessage(MSG_UNINIT_PREVIEW)
                .sendToTarget();
    }

    /**
     * Does nothing until surfaceReady. Source type 3 starts the self-repeating render loop; every
     * other type queues a single camera open and drops any duplicate already waiting.
     */
    private void startPreviewLoop() {

        if (!surfaceReady) {
            return;
        }

        if (RecorderManager.getInstance().getSourceType() == 3) {
            handler.sendEmptyMessage(MSG_RECORDING);
        } else {
            handler.removeMessages(0x02);
            handler.obtainMessage(0x02)
                    .sendToTarget();
        }
    }

    /**
     * Chooses the preview size from the low-preview helper, the clipped size for auto-clip, or the
     * supported size closest to the video size. It writes the choice both to the camera parameters
     * and to the video config, which later getPreviewWidth and getPreviewHeight calls read. After
     * the helper calls, the size applied is whatever videoSize then holds.
     */
    private void configurePreviewSize() {
        int rotation = ExposureUtils
                .getDisplayOrientation(getContext(), cameraId);

        try {
            Camera.Parameters parameters = camera.getParameters();

            if (getConfig().isEnableLowPreview()) {
                RecorderManager.IntPair pair = PreviewSizeUtils
                        .getLowPreviewSize(camera, parameters.getSupportedPreviewSizes());

                parameters.setPreviewSize(pair.first, pair.second);
                getConfig().getVideoConfiguration().setPreviewSize(pair.first, pair.second);
            } else {

                Camera.Size videoSize = camera.new Size(getConfig().getVideoConfiguration().getWidth(),
                        getConfig().getVideoConfiguration().getHeight());
                LogUtil.i(TAG, "view:" + getWidth() + "*" + getHeight() + " size:" + videoSize.width + "*"
                        + videoSize.height);
                if (getConfig().isEnableCameraAutoClip() && !getConfig().isEnableRecordingHint()) {
                    float videoAspectRatio = 0;
                    // Before layout the view is 0×0, so 0 is passed in place of a view aspect.
                    if (getWidth() != 0 && getHeight() != 0) {
                        videoAspectRatio = 1.0f * getWidth() / getHeight();
                    }
                    PreviewSizeUtils
                            .chooseClippedSize(getConfig().getAspectRatio(), rotation,
                                    videoSize, parameters.getSupportedPreviewSizes(),
                                    videoAspectRatio);
                } else {
                    PreviewSizeUtils.chooseClosestSize(videoSize, parameters.getSupportedPreviewSizes());
                }

                getConfig().getVideoConfiguration().setPreviewSize(videoSize.width, videoSize.height);
                parameters.setPreviewSize(videoSize.width, videoSize.height);
            }

            camera.setParameters(parameters);
        } catch (Exception e) {
            LogHelper.error(TAG, "preparePreview->" + e.getMessage());
            e.printStackTrace();

            // Any failure above is retried with a 640×480 target, or with the low-preview pair
            // when one is returned.
            Camera.Size videoSize = camera.new Size(640, 480);
            Camera.Parameters parameters = camera.getParameters();
            if (getConfig().isEnableLowPreview()) {
                RecorderManager.IntPair pair = PreviewSizeUtils
                        .getLowPreviewSize(camera, parameters.getSupportedPreviewSizes());
                if (pair != null) {
                    parameters.setPreviewSize(pair.first, pair.second);
                    getConfig().getVideoConfiguration().setPreviewSize(pair.first, pair.second);
                } else {
                    PreviewSizeUtils.chooseClosestSize(videoSize, parameters.getSupportedPreviewSizes());
                    parameters.setPreviewSize(videoSize.width, videoSize.height);
                    getConfig().getVideoConfiguration().setPreviewSize(videoSize.width, videoSize.height);
                }
            } else {
                PreviewSizeUtils.chooseClosestSize(videoSize, parameters.getSupportedPreviewSizes());
                parameters.setPreviewSize(videoSize.width, videoSize.height);

                getConfig().getVideoConfiguration().setPreviewSize(videoSize.width, videoSize.height);
            }
            camera.setParameters(parameters);
        }

        // The video size may have changed, so the renderer's maximum size is recomputed.
        updateRendererSize();
    }

    /**
     * Camera index, 0 or 1: chosen in MSG_INIT_START_PREVIEW and advanced by MSG_SWITCH_CAMERA.
     */
    private int cameraId = 0;
    /**
     * switchCamera sets it on the caller's thread and openCamera's finally clears it on the
     * handler thread; while it is set, overlapping switch requests are refused.
     */
    private volatile boolean switchingCamera;

    /**
     * Builds one Parameters set and applies it with one setParameters call. It returns false when
     * no camera is open or when anything throws, in which case that setParameters call is not
     * reached.
     */
    private boolean applyCameraParameters() {
        if (camera == null) {
            LogHelper.warn(TAG, "The Camera is closed the time!");
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();

            // The Camera API expresses fps ranges in thousandths, so a 30 fps setting becomes
            // 30000.
            ExposureUtils
                    .setPreviewFpsRange(parameters, getConfig().getPreviewFrameRate() * 1000);

            List<String> focusModes = parameters.getSupportedFocusModes();

            // Continuous video focus is preferred, then auto; focusAt's fuzzy path only calls
            // autoFocus when the mode is "auto".
            if (ExposureUtils.isSupported(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, focusModes)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (ExposureUtils.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, focusModes)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            parameters.setRecordingHint(
                    RecorderManager.getInstance().getConfig().isEnableRecordingHint());

            // 对于前置摄像头，设置测光模式为点测光
            if (isFrontCamera()) {
                // The spot-metering value is only set when the camera lists it under
                // auto-exposure-values.
                String value = parameters.get("auto-exposure-values");
                if (value != null && value.contains("spot-metering")) {
                    parameters.set("auto-exposure", "spot-metering");
                }
            }

            if (parameters.isZoomSupported() && zoomHandler != null) {

                parameters.setZoom(zoomHandler.getZoomValue());
            }
            // An unset or unsupported flash mode falls back to off, so a mode kept from another
            // camera does not fail setParameters.
            if (!TextUtils.isEmpty(flashMode) && ExposureUtils
                    .isSupported(flashMode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(flashMode);
            } else {     // 关闭闪光灯
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            /**
             * 视频防抖
             */
            if (getConfig().isToggleVideoStabilization()) {
                parameters.setVideoStabilization(true);
            }

            // An unset or unsupported white balance falls back to auto.
            String whiteBalance = getConfig().getWhiteBalance();
            if (!TextUtils.isEmpty(whiteBalance)) {
                List<String> supportedWhiteBalances = parameters
                        .getSupportedWhiteBalance();
                if (supportedWhiteBalances != null && supportedWhiteBalances.contains(whiteBalance)) {
                    parameters.setWhiteBalance(whiteBalance);
                } else {
                    parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
            } else {
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            ExposureUtils
                    .setExposureCompensation(camera, getConfig()
                            .getExposureCompensation());
            // A picture size matched to the view is chosen only for a non-square view with
            // non-zero height, e.g. a 1080×1920 view, and only when previewSize was given.
            if (previewSize != null) {
                int w = getWidth();
                int h = getHeight();
                if (w != h && h != 0) {
                    Camera.Size data = PictureSizeUtils
                            .getOptimalSize(parameters
                                    .getSupportedPictureSizes(), w, h);
                    if (data != null) {
                        PictureSizeUtils.applyPictureSize(data, parameters);
                    }
                }
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            LogHelper.error(TAG, "setCameraParameters: " + e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private int displayOrientation;

    /**
     * Synchronized with stopPreview. It opens the camera, sets sizes and parameters, attaches the
     * texture and the frame callback, then starts the preview before focusing, replaying a
     * deferred record and reporting. The finally block updates the facing for the id that was
     * tried, sets cameraOpened only when a camera exists, and ends any switch, whether the open
     * worked or not.
     */
    private synchronized void openCamera() {
        // The local copy keeps the open, the info lookup, the orientation and updateFacing all on
        // the same id.
        final int cameraId = this.cameraId;
        try {
            camera = Camera.open(cameraId);
            filterController.setCamera(camera);
            if (camera != null) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                if (zoomHandler != null)
                    zoomHandler.setMainCamera(camera);

                configurePreviewSize();

                /**
                 * 相机参数设置
                 */
                applyCameraParameters();

                if (zoomHandler != null)
                    zoomHandler.initializeZoom();

                displayOrientation = ExposureUtils.getDisplayOrientation(getContext(),
                        cameraId);

                // A failed texture attach is only logged; startPreview still runs.
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    camera.setPreviewCallback(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.startPreview();
                focusCenter();
                // A record request that arrived before the camera was ready, recorded through
                // recordPending, is started here.
                if (recordPending) {
                    try {
                        recorder.start(pendingRecordPath, pendingRecordCachePath, pendingRecordSpeed);
                        // Rotation is set after start, from the degrees stored by setRotation.
                        recorder.setRotation(getRecordRotation());
                        startAudio();
                    } catch (RecorderException e) {
                        recordPending = false;
                        LogHelper.error(TAG, "Recorder start failed," + e.getMessage());
                        RecorderManager.getInstance().notifyRecordFailed(e.getCode(), e.getMessage());
                    }
                }
                // The orientation is sent to previewUtil after the preview starts, so camera media
                // drawing matches the newly opened camera.
                previewUtil.updateOrientation(displayOrientation, cameraMedia);
                String m = String.format(Locale.getDefault(),
                        "Use camera %d ," + "facing front:%s",
                        cameraId, isFrontCamera());
                // Runs once per surface setup: a passing license check dispatches 1 with a camera
                // description such as "Use camera 1 ,facing front:true" and the texture, a failure
                // dispatches -401 with a null texture.
                if (authPending) {
                    if (RecorderManager.checkLicense()) {
                        RecorderManager.getInstance().dispatchPrepared(1, m,
                                surfaceTexture);
                    } else {
                        RecorderManager.getInstance().dispatchPrepared(-401,
                                "Auth failed", null);
                    }
                    authPending = false;
                }

                // Callbacks of the extended texture type also receive the preview size and display
                // orientation.
                if (RecorderManager.getInstance().getTextureCallback() instanceof
                        IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderManager.getInstance()
                            .getTextureCallback()
                    ).onGetCameraPreviewSize(getConfig().getPreviewWidth(),
                            getConfig().getPreviewHeight(),
                            displayOrientation);
                }
                RecorderManager.getInstance().dispatchCamera(1, m);
            }

        } catch (Exception e) {
            // Releases a camera that opened but failed later, so the next open attempt is not
            // blocked by it.
            if (camera != null) {
                camera.release();
                filterController.setCamera(null);
                camera = null;
            }
            RecorderManager.getInstance().dispatchCamera(-2, e.getMessage());
            LogHelper.error(TAG, "Camera open failed," + e.getMessage());
            e.printStackTrace();
        } finally {
            updateFacing(cameraId);
            cameraOpened = camera != null;
            switchingCamera = false;
        }
    }


    /**
     * When the configured aspect ratio is NaN, sets a video size with a 720 short edge from
     * previewSize. {1080,1920} gives 0.5625 and 720×1280; {1920,1080} gives 1.778 and 1280×720.
     * {0,0} gives 0/0 = NaN, which leaves the config unchanged and passes NaN to the renderer.
     */
    private void fixRendererAspect() {
        float originalAsp = getConfig().getAspectRatio();
        if (Float.isNaN(originalAsp)) {
            float asp = previewSize[0] * 1.0f / previewSize[1];
            if (!Float.isNaN(asp)) {
                if (asp >= 1) {
                    getConfig().setVideoSize((int) (720 * asp), 720);
                } else {
                    getConfig().setVideoSize(720, (int) (720 / asp));
                }
                originalAsp = getConfig().getAspectRatio();
            }
            LogUtil.i(TAG,
                    "fixRendererAsp: fixed " + originalAsp + " " + asp + " mWh:" + Arrays.toString(previewSize));
        }
        renderer.setAspectRatio(originalAsp);
    }

    /**
     * Throws unless NativeInitializer has run, and requests an EGL 3 context. The fit mode maps to
     * scale modes 0, 1 and 2; any other mode leaves the renderer's default scale mode.
     */
    protected void initRenderer(boolean transparency, int red, final int blue) {
        if (!NativeInitializer.isInitialized()) {
            throw new IllegalStateException("RecorderCore not initialized!");
        }
        setEGLContextClientVersion(3);
        setupEGLConfig(transparency, red, blue);
        renderer = new SurfaceRenderer(this);
        AspectRatioFitMode fitMode = getConfig().getAspectRatioFitMode();
        if (fitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            renderer.setScaleMode(0);
        } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            renderer.setScaleMode(1);
        } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            renderer.setScaleMode(2);
        }
        fixRendererAspect();
        updateRendererSize();

        renderer.setStateListener(new SurfaceRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(SurfaceRenderer sf) {
                surfaceTexture = previewUtil.getSurfaceTexture();
                int state = surfaceTexture == null ? -6 : 1;
                if (state == 1 && !getConfig().isEnableSimulateRecord()) {
                    if (recorder != null) {
                        recorder.initializeTransmit(sf);
                        if (Build.VERSION.SDK_INT >= 17) {
                            recorder.setSharedContext(EGL14.eglGetCurrentContext());
                        }
                    }
                }
                handler.obtainMessage(MSG_INIT_START_PREVIEW, state, 0).sendToTarget();
            }

            @Override
            public void onInitializing(SurfaceRenderer sf, int w, int h) {
                surfaceReady = false;
                authPending = false;
                previewUtil.onSurfaceSizeChanged(w, h);
                LogUtil.i(TAG, String.format("onInitializing size:(%d,%d)", w, h));
            }

            @Override
            public int onPrepareFrame(SurfaceRenderer sf) {
                synchronized (lock) {
                    if (pendingShot != null && (!pendingShot.focus || pendingShot.focused)) {
                        if (!pendingShot.useCamera) {
                            snapshotPending = true;
                            snapshotStartTime = System.currentTimeMillis();
                            // 请求截取当前帧
                            return 1;
                        } else if (!pendingShot.pictureRequested) {
                            pendingShot.pictureRequested = true;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lock) {
                                        takePicture();
                                    }
                                }
                            });
                        }
                    }
                }
                // Reached for every frame that did not ask for a snapshot, so onDrawFrame only
                // builds a thumbnail for the snapshot frame.
                snapshotPending = false;
                if (RecorderManager.getInstance().getDrawFrameListener() instanceof
                        RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawFrameListener())
                            .onDrawFrameBegin();

                }
                return 0;
            }

            @Override
            public void onFrameDrawn(SurfaceRenderer sf, long timestamp) {
                if (RecorderManager.getInstance().getDrawFrameListener() instanceof
                        RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawFrameListener())
                            .onDrawFrameEnd();
                } else if (RecorderManager.getInstance().getTextureCallback() instanceof
                        IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderManager.getInstance().getTextureCallback())
                            .onDrawFrameEnd();
                }
            }

            @Override
            public void onDestroyed(SurfaceRenderer sf) {
                if (surfaceTexture != null)
                    surfaceTexture.setOnFrameAvailableListener(null);

                if (RecorderManager.getInstance().getDrawFrameListener() instanceof
                        RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawFrameListener())
                            .onDestroyed();
                }

                if (!getConfig().isEnableSimulateRecord()) {
                    if (recorder != null) {
                        recorder.uninitializeTransmit();
                    }
                }
            }
        });
        renderer.setInfoListener(new SurfaceRenderer.InfoListener() {
            @Override
            public void onInfo(SurfaceRenderer render, int what, int arg1, Object obj) {
                RecorderManager.getInstance().dispatchInfo(what, arg1, obj);
            }
        });
        renderer.setFrameDrawListener(new SurfaceRenderer.FrameDrawListener() {
            // Reused on every frame to avoid per-frame allocation; createThumbnail uses its own
            // matrix and frame instead.
            private final float[] matrix = new float[16];
            private ExtraDrawFrame drawFrame;

            // Fills the frame from the current transform and preview size. degress is
            // displayOrientation plus 180, e.g. 90 becomes 270.
            private void fillFrame(ExtraDrawFrame drawFrame, float[] matrix, int textureId,
                                   int flags) {
                surfaceTexture.getTransformMatrix(matrix);
                drawFrame.transforms = matrix;
                drawFrame.textureId = textureId;
                drawFrame.width = getConfig().getPreviewWidth();
                drawFrame.height = getConfig().getPreviewHeight();
                drawFrame.degress = displayOrientation + 180;
                drawFrame.flags = flags;
            }

            // Swaps width and height when degress is 90 mod 180, then scales to the longer edge.
            // For a 1280×720 preview at orientation 90, degress is 270 and w,h is 720,1280.
            // maxEdge becomes 1280·720/1280 = 720, w ≥ 720 holds, and the bitmap is 720×1280.
            private Bitmap createThumbnail(SurfaceRenderer sf, int textureId, int flags) {
                float[] mtx = new float[16];
                ExtraDrawFrame frame = new ExtraDrawFrame();
                frame.internalObj = new RendererContext(sf, null);
                fillFrame(frame, mtx, textureId, flags);

                int w, h;
                if (frame.degress % 180 == 90) {
                    w = frame.height;
                    h = frame.width;
                } else {
                    w = frame.width;
                    h = frame.height;
                }
                int maxEdge = Math.max(w, h);
                int scaledEdge;
                if (w > h) {
                    scaledEdge = (int) (maxEdge * h * 1.0f / w);
                } else {
                    scaledEdge = maxEdge;
                    maxEdge = (int) (maxEdge * w * 1.0f / h);
                }
                if (w >= maxEdge) {
                    w = maxEdge;
                    h = scaledEdge;
                }
                return createFrameBitmap(frame, w, h);
            }

            @Override
            public long onDrawFrame(SurfaceRenderer sf, int textureId, int flags, Object obj) {

                if (snapshotPending) {
                    synchronized (lock) {
                        if (pendingShot != null && !TextUtils.isEmpty(pendingShot.thumbPath)
                                && pendingShot.thumbnail == null) {
                            pendingShot.thumbnail = createThumbnail(sf, textureId, flags);
                        }
                    }
                }
                if (RecorderManager.getInstance().getDrawFrameListener() != null) {
                    if (drawFrame == null) {
                        drawFrame = new ExtraDrawFrame();
                        drawFrame.internalObj = new RendererContext(sf, null);
                    }
                    fillFrame(drawFrame, matrix, textureId, flags);
                    long ret = RecorderManager.getInstance().getDrawFrameListener()
                            .onDrawFrame(drawFrame,
                                    previewUtil.getPosition(), null);
                    // glFinish makes the listener's GL work complete before the renderer uses a
                    // different returned texture.
                    if (ret > 0 && ret != textureId) {
                        GLES20.glFinish();

                    }
                    return ret;
                } else {
                    if (RecorderManager.getInstance().getTextureCallback() != null) {
                        surfaceTexture.getTransformMatrix(matrix);
                        int ret = RecorderManager.getInstance().getTextureCallback().onDrawFrame(textureId
                                , matrix, flags);
                        if (ret > 0 && ret != textureId) {
                            GLES20.glFinish();

                        }
                        return ret;
                    }
                }

                return 0;
            }
        });
        renderer.setSnapshotListener(new SurfaceRenderer.SnapshotListener() {
            // The bitmap is used only while the shot is still pending and ready; handleSnapshot
            // runs under lock.
            @Override
            public void onSnapshot(SurfaceRenderer render, final Bitmap outputBitmap) {
                synchronized (lock) {
                    LogUtil.i(TAG, "onSnapshot: bmp:" + (System.currentTimeMillis() -
                            snapshotStartTime) +
                            " ms");
                    if (pendingShot != null && (!pendingShot.focus || pendingShot.focused))
                        handleSnapshot(outputBitmap);
                }
            }
        });
        setRenderer(renderer);
    }


    public Camera getCamera() {
        return camera;
    }

    /**
     * Created lazily around the filter frame, then reused by clearAEFragments and openCamera's
     * orientation update.
     */
    public MediaObject getCameraMedia() {
        if (cameraMedia == null)
            cameraMedia = new CameraMedia(previewUtil.getFilterFrame());
        return cameraMedia;
    }

    public int getCameraOrientation() {
        if (!cameraOpened || cameraInfo == null)
            return 0;
        return cameraInfo.orientation;
    }

    /**
     * Moves 90 and 270 by 180 and leaves 0 and 180 unchanged: 90→270, 270→90, 450→90→270.
     */
    public int getRecordRotation() {
        int r = rotation % 360;
        if (r % 180 != 0)
            r = (r + 180) % 360;
        return r;
    }

    public Camera.Parameters getCameraParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public String getFlashMode2() {
        return camera != null ? camera.getParameters().getFlashMode() : null;
    }

    public List<String> getSupportedFlashModes2() {
        return camera != null ? camera.getParameters().getSupportedFlashModes() : null;
    }

    public List<String> getFilterNames() {
        return filterController.getFilterNames();
    }

    public String getCurrentFilter() {
        return filterController.getCurrentFilter();
    }

    public boolean setFilterByName(String name) {
        return filterController.setFilterByName(name);
    }

    /**
     * The mode is stored even when no camera is open, so the next openCamera applies it. With a
     * camera open it returns true even if that camera lacks the mode and nothing changed.
     */
    public boolean setFlashMode(String mode) {
        if (TextUtils.isEmpty(mode))
            return false;

        flashMode = mode;
        if (camera == null)
            return false;
        try {
            final Camera.Parameters parameters = camera.getParameters();
            if (ExposureUtils.isSupported(mode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
            return true;
        } catch (Exception e) {
            LogHelper.error(TAG, "setFlashMode->" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public boolean isRecordPaused() {
        return recorder != null && recorder.isPaused();
    }

    public boolean isRecordActive() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * Resets the preview speed to 1 and refreshes. Simulate mode only ends simulation and
     * notifies; otherwise a deferred start is cancelled and the audio thread stopped before the
     * recorder stops.
     */
    public boolean stopRecord() {
        previewUtil.setSpeed(1.0);
        handler.sendEmptyMessage(MSG_REFRESH_PREVIEW);
        if (getConfig().isEnableSimulateRecord()) {
            previewUtil.setSimulateRecording(false);
            RecorderManager.getInstance().notifyRecordEnd(1, null);
            return true;
        } else {
            recordPending = false;
            if (audioRecorder != null) {
                audioRecorder.stopRecording();
                audioRecorder = null;
            }
            return recorder.stop(true);
        }

    }

    /**
     * Throws -4 while recording. While canStartRecord returns true, the request is kept with
     * recordPending and openCamera later starts it. Rotation is applied after recorder.start.
     */
    public void startRecord(String path, String cachePath, double speed) throws RecorderException {
        if (isActive()) {
            throw new RecorderException(-4, "Recording...");
        }
        LogHelper.info(TAG, "startRecord(" + speed + "): " + path);
        // The speed is set before branching, so simulated and deferred recordings also use it.
        previewUtil.setSpeed(speed);
        if (getConfig().isEnableSimulateRecord()) {
            RecorderManager.getInstance().notifyRecordStart(1, null);
            previewUtil.setSimulateRecording(true);
        } else if (canStartRecord()) {
            pendingRecordPath = path;
            pendingRecordCachePath = cachePath;
            pendingRecordSpeed = speed;
            recordPending = true;
        } else {
            recorder.start(path, cachePath, speed);
            recorder.setRotation(getRecordRotation());
            startAudio();
        }
    }

    /**
     * With a camera open it uses CameraInfo; otherwise it compares the id with
     * CAMERA_FACING_FRONT, so id 1 counts as front.
     */
    public boolean isFrontCamera() {
        if (cameraInfo != null && camera != null) {
            return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Returns true while recording must wait: the surface is not ready, the camera is not open
     * (except for source type 3), or the recorder is still preparing.
     */
    public boolean canStartRecord() {
        if (RecorderManager.getInstance().getSourceType() == 3) {
            return !surfaceReady || recorder != null && recorder.isPreparing();
        }
        return !surfaceReady || !cameraOpened || recorder != null && recorder.isPreparing();
    }

    /**
     * Only source type 0 can switch; it returns true once the switch is queued, not when it has
     * finished.
     */
    public boolean switchCamera() {
        if (handler == null)
            return false;
        if (RecorderManager.getInstance().getSourceType() != 0)
            return false;
        if (switchingCamera) {
            LogHelper.warn(TAG, "Camera switching...");
            return false;
        }
        switchingCamera = true;
        handler.obtainMessage(MSG_SWITCH_CAMERA).sendToTarget();
        return true;
    }

    /**
     * Stops the preview and detaches the texture and both frame callbacks before releasing, so no
     * more frames reach this view from the released camera.
     */
    private synchronized void stopPreview() {
        if (cameraOpened && camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewTexture(null);
            } catch (IOException ignored) {
            }
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            cameraOpened = false;
            camera.release();
            filterController.setCamera(null);
            camera = null;
        }
    }

    public void refreshPreview() {
        handler.obtainMessage(MSG_REFRESH_PREVIEW, 1, 0).sendToTarget();
    }

    void initPreviewUtil() {
        handler.sendEmptyMessage(MSG_INIT_PREVIEW_UTIL);
    }

    public void pausePreview() {
        handler.sendEmptyMessage(MSG_PAUSE_PREVIEW);
    }

    /**
     * Arrives on the thread that opened the camera, here handlerThread. It forwards the frame and
     * preview size to any external preview callback, then posts a render request, delayed by
     * frameDelay unless frameHold is set.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.camera != null) {
            if (RecorderManager.getInstance().getPreviewCallback() != null) {
                VideoConfiguration config = getConfig().getVideoConfiguration();
                if (data != null) {
                    RecorderManager.getInstance().getPreviewCallback()
                            .onPreviewFrame(data, config.getPreviewWidth(),
                                    config.getPreviewHeight());
                } else {
                    RecorderManager.getInstance().getPreviewCallback().onPreviewFrame(null, 0, 0);
                }
            }

            synchronized (this) {
                if (!frameHold) {
                    if (frameDelay > 0) {
                        handler.sendEmptyMessageDelayed(MSG_RECORDING, frameDelay);
                    } else {
                        handler.sendEmptyMessage(MSG_RECORDING);
                    }
                }
            }
        }
    }

    private final RecorderFilterController filterController = new RecorderFilterController();

    public boolean isBeautyEnabled() {
        return filterController.isBeautyEnabled();
    }

    public boolean isFilterEnabled() {
        return filterController.isFilterEnabled();
    }

    public boolean setBeautyEnabled(boolean enabled) {
        return filterController.setBeautyEnabled(enabled);
    }

    public boolean setFilterEnabledFlag(boolean val) {
        return filterController.setFilterEnabled(val);
    }

    public void attachContext() {
        previewUtil.attachContext(getContext());
    }

    /**
     * Stops recording and camera work before the renderer and base class tear the surface down.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            reset();
            if (renderer != null)
                renderer.onSurfaceDestroyed();
            super.surfaceDestroyed(holder);
        }

    }

    /**
     * Stops an active recording, drops every queued message and runnable, then queues a single
     * camera stop.
     */
    private synchronized void reset() {
        if (isActive()) {
            stopRecord();
        }
        handler.removeCallbacksAndMessages(null);
        stopPreviewLoop();
    }

    public int getRecordState() {
        return recorder != null ? recorder.getState() : -1;
    }


    /**
     * Clamps the camera count to 1..2: no cameras gives 1, three cameras give 2.
     */
    private int getCameraCountLimit() {
        return Math.max(1,
                Math.min(2, Camera.getNumberOfCameras()));
    }

    public boolean isShooting() {
        synchronized (RecorderPreviewView.this) {
            return shooting;
        }
    }

    /**
     * Unregisters, resets and releases the recorder, then ends the handler thread and joins it.
     * Below API 18 quit() discards the queued stop, so stopPreview is also called directly before
     * previewUtil is cleared and released.
     */
    public void release() {

        BroadcastHelper.getInstance().unregister(filterReceiver);

        reset();
        if (recorder != null)
            recorder.release();
        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            try {
                handlerThread.join();
            } catch (InterruptedException ignored) {

            }

            handlerThread = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        stopPreview();

        if (previewUtil != null) {
            previewUtil
                    .getBlendEffectHelper()
                    .clear();

            previewUtil.release();
        }
    }

    /**
     * Pushes the manager's current volume level to the recorder.
     */
    public void updateRecordRotation() {
        if (recorder != null) {
            recorder.setVolumeLevel(RecorderManager.getInstance().getVolumeLevel());
        }
    }

    public void focusCenter() {
        // Fuzzy focus at the view centre with no callback and no metering areas.
        focusAt(true, getWidth() / 2, getHeight() / 2, null, false);
    }

    public boolean isBlendActive() {
        // The four active checks below also require surfaceReady, as the add and remove methods
        // do.
        return previewUtil != null && surfaceReady && previewUtil.getBlendEffectHelper().hasControllers();
    }

    public boolean isFilterActive() {
        return previewUtil != null && surfaceReady && previewUtil.getFilterEffectHelper().hasEffects();
    }

    public boolean isMediaActive() {
        return previewUtil != null && surfaceReady && previewUtil.getMediaObjectHelper().hasControllers();
    }

    public boolean isParticleActive() {
        return previewUtil != null && surfaceReady && previewUtil.getParticleHelper().hasEffects();
    }

    public int getRecordDuration() {
        return recorder != null ? recorder.getDuration() : -1;
    }

    public RecorderPreviewUtil getPreviewUtil() {
        return previewUtil;
    }

    /**
     * Removes pending render requests and applies holdFrame, resets mirroring and refreshes the
     * camera media. It then updates the orientation on the handler thread and returns the result
     * of clearing the helper.
     */
    public synchronized boolean clearAEFragments(boolean holdFrame) {
        if (previewUtil != null && surfaceReady) {
            handler.removeMessages(MSG_RECORDING);
            frameHold = holdFrame;
            Frame frame = previewUtil.getFilterFrame().getParentFrame();
            if (frame != null) {
                frame.setMirrored(false);
                CameraMedia media = cameraMedia;
                if (media != null) {
                    media.refresh();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int orientation = ExposureUtils.getDisplayOrientation(getContext(), cameraId);
                        previewUtil.updateOrientation(orientation, cameraMedia);
                    }
                });
            }
            return previewUtil.getBelveZaHelper().clear();
        }
        return false;
    }

    /**
     * Each add method clears frameHold and sets a 100 ms frame delay so rendering resumes at a
     * slower pace while the new overlay loads; all return null before the surface is ready.
     */
    public synchronized RecorderBelveZaCtrl addBelveZa(BelveZaInfo info,
                                                             RecorderBelveZaCtrl.Parameters parameters) {
        if (previewUtil != null && surfaceReady) {
            frameHold = false;
            handler.removeMessages(MSG_RECORDING);
            frameDelay = 100;
            RecorderBelveZaCtrl ctrl = previewUtil.getBelveZaHelper().add(getContext(), info, parameters);
            // Seconds become milliseconds: a duration of 2.5 is passed as 2500.
            previewUtil.setBelveZaDuration((int) (info.getDuration() * 1000.0F));
            return ctrl;
        }
        return null;
    }

    public synchronized boolean removeBelveZa(BelveZaInfo info) {
        if (previewUtil != null && surfaceReady) {
            return previewUtil.getBelveZaHelper().remove(info);
        }
        return false;
    }

    public RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject object) {
        if (previewUtil != null && surfaceReady) {
            frameHold = false;
            handler.removeMessages(MSG_RECORDING);
            frameDelay = 100;
            return previewUtil.getBlendEffectHelper().add(object);
        }
        return null;
    }

    public boolean removeBlendEffect(BlendEffectObject object) {
        if (previewUtil != null && surfaceReady) {
            return previewUtil.getBlendEffectHelper().remove(object);
        }
        return false;
    }

    public RecorderParticleEffectCtrl addParticle(Particle particle) {
        if (previewUtil != null && surfaceReady) {
            frameHold = false;
            handler.removeMessages(MSG_RECORDING);
            frameDelay = 100;
            return previewUtil.getParticleHelper().add(particle);
        }
        return null;
    }

    public boolean removeParticle(Particle particle) {
        if (previewUtil != null && surfaceReady) {
            return previewUtil.getParticleHelper().remove(particle);
        }
        return false;
    }

    public RecorderMediaObjectCtrl addMediaObject(MediaObject object, boolean flag) {
        if (previewUtil != null && surfaceReady) {
            frameHold = false;
            handler.removeMessages(MSG_RECORDING);
            frameDelay = 100;
            return previewUtil.getMediaObjectHelper().add(object, flag);
        }
        return null;
    }

    public boolean removeMediaObject(MediaObject object) {
        if (previewUtil != null && surfaceReady) {
            return previewUtil.getMediaObjectHelper().remove(object);
        }
        return false;
    }

    public RecorderFilterEffectCtrl addFilterEffect(EffectInfo info, int index) {
        if (previewUtil != null && surfaceReady) {
            return previewUtil.getFilterEffectHelper().add(info, index);
        }
        return null;
    }

    public boolean removeFilterEffect(EffectInfo info) {
        if (previewUtil != null && surfaceReady) {
            return previewUtil.getFilterEffectHelper().remove(info);
        }
        return false;
    }

    /**
     * Ignored while a shot is running. The callback later receives the bitmap in finishShot, and
     * finishShot neither saves nor recycles it.
     */
    public void shotPictureWithCallback(boolean focus, ShotPictureCallBack callBack) {
        synchronized (lock) {
            if (shooting) {
                return;
            } else {
                pendingShot = new ShotRequest();
                if (focus) {
                    pendingShot.focus = true;
                    focusCenter();
                } else {
                    pendingShot.focus = false;
                }
                pendingShot.callback = callBack;
                shooting = true;
            }

        }
    }

    /**
     * When width or height is 0, chooses a supported picture size for the view and orders it to
     * match the view: a 1080×1920 view with size 1920×1080 gives width 1080, height 1920. It
     * returns false if a shot is already running.
     */
    public boolean shotPicture(boolean focus, String savePath, String thumbPath, int width, int
            height, int degree, Callback callBack) {

        shotStartTime = System.currentTimeMillis();

        Camera.Size size = null;

        float fixRatio = -1;

        if (width == 0 || height == 0) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float ratio = viewWidth * 1.0f / viewHeight;
            List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();

            size = PictureSizeUtils
                    .getOptimalSize(sizes, viewWidth, viewHeight);
            // A square view (ratio within 0.05 of 1) with a picture width under 1440 prefers a 3:4
            // size and crops the request to a square of the shorter side.
            if (size.width < 1440 && Math.abs(ratio - 1) < 0.05f) {
                Camera.Size tmp = PreviewSizeUtils.findPictureSizeByRatio(sizes, 0.75f);
                if (tmp != null) {
                    LogUtil.i(TAG, "shotPicture: fix ratio 3:4 dst:" + tmp.width + "*" + tmp.height + ", " + "src:" + size.width + "*" + size.height);
                    size = tmp;
                }
                fixRatio = 1;
            }

            LogUtil.i(TAG, "shotPicture: dst:" + size.width + "*" + size.height + " view:" + viewWidth + "*" + viewHeight);

            height = Math.max(size.width, size.height);
            width = Math.min(size.width, size.height);
            if (ratio >= 1) {
                int tmpWidth = width;
                width = height;
                height = tmpWidth;
            }

        }
        LogUtil.i(TAG, "shotPicture: " + width + "*" + height);
        OverlayConfig config
                = previewUtil.getOverlayConfig();
        // Uses the camera for the picture when previewUtil allows it and there is a callback or no
        // overlay layer; otherwise the shot is taken from the rendered frame.
        if (previewUtil.canTakePicture() &&
                (callBack != null || (config.getPrimaryLayer() == null && config.getSecondaryLayer() == null))) {

            synchronized (lock) {
                if (shooting)
                    return false;
                pendingShot = new ShotRequest
                        (true, callBack, config);
                pendingShot.pictureSize = size;
                if (focus) {
                    pendingShot.focus = true;
                    focusCenter();
                } else {
                    pendingShot.focus = false;
                }
                pendingShot.savePath = savePath;

                if (fixRatio == 1) {
                    pendingShot.height = pendingShot.width = Math.min(width, height);
                } else {
                    pendingShot.width = width;
                    pendingShot.height = height;
                }

                pendingShot.degree = degree;
                pendingShot.thumbPath = thumbPath;

                shooting = true;
                return true;
            }

        }
        synchronized (lock) {
            if (shooting)
                return false;
            pendingShot = new ShotRequest();
            pendingShot.useCamera = false;
            if (focus) {
                pendingShot.focus = true;
                focusCenter();
            } else {
                pendingShot.focus = false;
            }
            pendingShot.savePath = savePath;
            pendingShot.width = width;
            pendingShot.height = height;
            pendingShot.degree = degree;
            pendingShot.thumbPath = thumbPath;

            shooting = true;
            return true;
        }
    }

    /**
     * Runs on the UI thread under lock. The size is the request's own, else one matching its
     * height and width, else the optimal one for the view. Parameters are written only when
     * applyPictureSize reports a change. The JPEG is saved on the pool, and the preview is
     * restarted because the Camera API stops it after takePicture.
     */
    private void takePicture() {

        final long start = System.currentTimeMillis();
        final Camera.Parameters p = camera.getParameters();
        List<Camera.Size> list = p.getSupportedPictureSizes();
        ShotRequest shot = pendingShot;
        Camera.Size size = shot.pictureSize;
        if (size == null || size.width <= 0 || size.height <= 0) {
            size = PreviewSizeUtils.findPictureSize(list, shot.height, shot.width);
            if (size == null) {
                LogHelper.error(TAG, "takePicture:  is null");
                size = PictureSizeUtils
                        .getOptimalSize(list, getWidth(),
                                getHeight());
            }
        }
        long setStart = System.currentTimeMillis();
        if (PictureSizeUtils.applyPictureSize(size, p)) {
            camera.setParameters(p);
        }
        Camera.Size pSize = camera.getParameters().getPictureSize();
        LogUtil.e(TAG, "takePicture: setPictureSize:" + pSize.width + "*"
                + pSize.height + " ,pic:" + (setStart - start) + " ms, set: " + (System.currentTimeMillis() - setStart));

        final PictureSaver saver = new PictureSaver(getContext(),
                pendingShot);

        final long callTime = System.currentTimeMillis();

        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        }, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {

                LogUtil.i(TAG, "takePicture: takePicture: " + data.length + " " +
                        " data:" + (System.currentTimeMillis() - start) + " ms " +
                        ", data:" + (System.currentTimeMillis() - callTime) + ", " +
                        " all:" + (System.currentTimeMillis() - shotStartTime)
                        + " ms");
                final long saveStart = System.currentTimeMillis();
                ThreadPoolUtils.executeEx(new Runnable() {
                    @Override
                    public void run() {

                        final String path = saver.save(data);

                        LogUtil.i(TAG, "takePicture: end: " + (System.currentTimeMillis() -
                                start) + " ms " +
                                " ,all:" + (System.currentTimeMillis() - shotStartTime) + " ms ,saveData:"
                                + (System.currentTimeMillis() - saveStart) + " ms");
                        RecorderManager.getInstance().notifyScreenShot(1, path);
                    }
                }


                );
                RecorderPreviewView.this.camera.startPreview();
                shooting = false;
                pendingShot = null;
            }

        }
        );


    }

    /**
     * Called under lock from onSnapshot. A zero width or height is replaced by the bitmap size,
     * saving runs on the pool, and pendingShot is cleared at once so later frames do not snapshot
     * again.
     */
    private void handleSnapshot(final Bitmap bitmap) {
        final ShotRequest shot = pendingShot;
        if (shot.height == 0 || shot.width == 0) {
            shot.width = bitmap.getWidth();
            pendingShot.height = bitmap.getHeight();
        }
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {

                finishShot(shot, bitmap, shot.thumbnail);
            }
        }

        );
        pendingShot = null;
    }

    private Bitmap createFrameBitmap(ExtraDrawFrame frame, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.asBitmap(bmp);
        return bmp;
    }

    /**
     * Uses the largest of the display's long edge, 1280, the video width and the video height: a
     * 1080×2340 display with 720×1280 video gives 2340.
     */
    private void updateRendererSize() {
        int width = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        width = Math.max(getConfig().getVideoWidth(),
                Math.max(width, 1280));

        width = Math
                .max(getConfig().getVideoHeight(), width);
        renderer.setMaxSize(width);
    }

    /**
     * With a callback the bitmap goes straight to it. Otherwise the thumbnail is mirrored, saved
     * and recycled, the main bitmap is saved, and screenshot code 1 with the path is reported.
     * Errors, out-of-memory included, report -7, and the finally block always resets the shot
     * state.
     */
    private void
    finishShot(final ShotRequest shot, final Bitmap mirroredCover, Bitmap original) {
        try {
            if (shot.callback != null) {
                shot.callback.onShotPicture(mirroredCover);
            } else {
                if (original != null) {
                    if (!TextUtils.isEmpty(shot.thumbPath)) {
                        original = mirrorBitmap(original);
                        PictureSaver.saveBitmap(shot, original,
                                shot.thumbPath);
                    }
                    if (!original.isRecycled()) {
                        original.recycle();

                    }
                }

                if (!TextUtils.isEmpty(shot.savePath)) {
                    PictureSaver.saveBitmap(shot, mirroredCover,
                            shot.savePath);
                }

                RecorderManager
                        .getInstance()
                        .notifyScreenShot(1, shot.savePath);
            }
        } catch (final Exception | OutOfMemoryError error) {
            error.printStackTrace();
            if (shot.callback != null) {
                shot.callback.onShotFailed(-7, error.getMessage());
            } else {
                RecorderManager.getInstance()
                        .notifyScreenShot(-7,
                                error.getMessage());
            }

        } finally {
            // Only this class's own bitmap is recycled; a callback owns the bitmap it was given.
            if (shot.callback == null && mirroredCover != null && !mirroredCover.isRecycled()) {
                ThreadPoolUtils.executeEx(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mirroredCover.recycle();
                        } catch (
                                RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            pendingShot = null;
            shooting = false;
        }

    }

    /**
     * A front camera gets a horizontal flip, any other camera a 180° rotation about the centre.
     * The source bitmap is recycled on the pool after the copy is made.
     */
    private Bitmap mirrorBitmap(final Bitmap bmp) {
        Matrix matrix = new Matrix();
        if (RecorderCore.isFaceFront()) {
            matrix.postScale(-1, 1);   // 镜像水平翻转
            matrix.postTranslate(bmp.getWidth(), 0);
        } else {
            matrix.postRotate(180, bmp.getWidth() / 2f,
                    bmp.getHeight() / 2f);               // 镜像水平垂直翻转
        }

        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                matrix, true);

        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                bmp.recycle();
            }
        });
        return bitmap;
    }

    public void syncRecorderConfig() {
        if (recorder != null) {
            recorder.setMusicFilterType(RecorderManager.getInstance().getMusicFilterType().ordinal());
            recorder.setFilterIndex(RecorderManager.getInstance().getFilterIndex());
        }

    }

    public void setFilterPath(final String path) {
        if (previewUtil != null) {
            previewUtil
                    .getFilterFrame()
                    .setFilterFile(getContext(), path);
        }
    }

    public void setFilterFlags(boolean flipX, boolean flipY) {

        previewUtil.getFilterFrame().setEffectFlags(flipX, flipY);
    }

    public void setVisualFilter(VisualFilterConfig filter) {
        if (previewUtil != null) {
            previewUtil
                    .getFilterFrame().setFilter(getContext(), filter);
        }
    }

    public void setVisualFilters(List<VisualFilterConfig> configs) {
        if (previewUtil != null) {
            previewUtil
                    .getFilterFrame().setToneList(getContext(), configs);
        }
    }


    public void setFilterStrength(float strength) {
        if (null != previewUtil) {
            previewUtil
                    .getFilterFrame().setFilterStrength(strength);
        }
    }

    @Override
    public void onAudioData(short[] data, int length) {
        // A result of 0 or less is only logged, with the message for that code.
        int result = recorder.audioEncodeAndTransmit(data, length);
        if (result <= 0) {
            LogHelper.warn(TAG, "Audio encode failed," + RecorderError.fromCode(result).message);
        }
    }

    @Override
    public void onStateChanged(final boolean isRecording) {
        recorder.onAudioStateChanged(isRecording);
    }

    @Override
    public void onStarted() {
        recorder.setSilentMode(true);
        recorder.setAudioEnabled(false);
        recorder.stop(false);
        audioRecorder = null;
        RecorderManager.getInstance().notifyRecordFailed(-3, "Audio recorder start failed,");
    }

    public void setRotation(int degrees) {
        // Rotation changes only before the recorder starts, so a recording keeps the rotation it
        // started with.
        if (recorder != null && !recorder.isStarted()
                && rotation != degrees) {
            rotation = degrees;
        }
    }

    public void setAudioMuted(boolean flag) {
        if (recorder != null)
            recorder.setAudioMuted(flag);
    }

    /**
     * With a front camera or no camera the shot is released at once. Fuzzy focus in "auto" mode
     * calls autoFocus; otherwise focus goes to the view point, scaled against the preview size.
     * Both paths call finishFocus after 2000 ms, so a shot is not left waiting if no focus
     * callback arrives.
     */
    public void focusAt(boolean fuzzy, int x, int y, final AutoFocusCallback callback, boolean
            meterAreas) {
        if (isFrontCamera() || camera == null) {
            finishFocus();
        } else {
            if (fuzzy && "auto".equals(camera.getParameters().getFocusMode())) {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (callback != null)
                                callback.onAutoFocus(success);
                            finishFocus();
                        }
                    }
                    );
                } catch (RuntimeException e) {
                    LogUtil.w(TAG, "cameraFocus: " + e.getMessage());
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishFocus();
                    }
                }

                        , 2000);
            } else {
                int maxW = getConfig().getPreviewWidth();
                int maxH = getConfig().getPreviewHeight();
                PictureSizeUtils
                        .focusAt(camera, x, y,
                                getWidth(), getHeight(), maxW, maxH,
                                new AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean
                                                                    success) {
                                        if (callback != null)
                                            callback.onAutoFocus(success);
                                        finishFocus();
                                    }
                                }, meterAreas);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishFocus();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Records in the video config whether the tried camera id faces front; openCamera calls it
     * even when the open failed.
     */
    private void updateFacing(int camera) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(camera, info);
        getConfig().getVideoConfiguration().setFrontFacing(
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void setFilterLock(boolean flag) {
        final Frame.FilterFrame frame = previewUtil.getFilterFrame();
        if (frame != null) {
            frame.enableSkinBeauty(flag);
        }
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty param) {
        final Frame.FilterFrame frame = previewUtil.getFilterFrame();
        if (frame != null)
            if (param != null)
                frame.setSkinBeauty(param);
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment param) {
        final Frame.FilterFrame frame = previewUtil.getFilterFrame();
        if (frame != null)
            frame.setFaceAdjustment(param);
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra param) {
        final Frame.FilterFrame frame = previewUtil.getFilterFrame();
        if (frame != null)
            frame.setFaceAdjustmentExtra(param);
    }

    private CameraConfig getConfig() {
        // Read fresh from the manager each time, so config changes elsewhere take effect on the
        // next call.
        return RecorderManager.getInstance().getConfig();
    }

    public void onRecordProgress(int position, int duration, double progress) {
    }
}
