// Stand-in for the engine's recorder entry point, which puts a GL camera preview
// (RecorderPreviewView: android.hardware.Camera, AudioRecord, EGL) into the screen's container.
// Here no camera or microphone exists: prepare puts a plain view in the container and opens a
// simulated camera that reports like the real one (licence result, then the camera), and the
// recording runs through the Recorder stand-in, the preview compositor stand-in and the real
// RecorderManager, filter frame and music players. A licence that is refused is reported as -401;
// only after the prepared answer 1 does it record or take photos. As the real preview comes back
// with its surface, the camera that resetPrepared took away comes back when its screen starts again,
// with the particles (where the app put them), face shaping and tones set here; a prepare into
// another screen's container, or onDestory, forgets them.
package com.alvaza.recorder.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.Recorder;
import com.alvaza.recorder.RecorderException;
import com.alvaza.recorder.RecorderFilterController;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecorderCore {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final RecorderFilterController filterController = new RecorderFilterController();
    private static Recorder recorder;
    private static RecorderPreviewUtil previewUtil;
    private static ViewGroup container;
    private static IRecorderCallBackShot callback;
    private static View preview;
    private static Context context;
    private static ICameraZoomHandler zoomHandler;
    private static String flashMode;
    private static int rotation;
    private static boolean muted;
    private static final List<Particle> particles = new ArrayList<>();
    private static VisualFilterConfig.FaceAdjustment faceAdjustment;
    private static List<VisualFilterConfig> toneList;
    private static final LifecycleEventObserver restart = (source, event) -> {
        if (event == Lifecycle.Event.ON_START && recorder == null && container != null
                && container.getContext() == source) {
            prepare(container, callback);
        }
    };
    private static final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            if (recorder != null && recorder.isRecording() && previewUtil != null) {
                previewUtil.requestRender();
                handler.postDelayed(this, 1000 / Math.max(1, getManager().getConfig().getPreviewFrameRate()));
            }
        }
    };

    private static RecorderManager getManager() {
        return RecorderManager.getInstance();
    }

    public static void setRecorderConfig(RecorderConfig config) {
        getManager().getConfig().set(config);
    }

    /**
     * Microphone gain, in percent.
     */
    public static void setMicFactor(int factor) {
        getManager().setVolumeLevel(factor);
        if (recorder != null) recorder.setVolumeLevel(factor);
    }

    public static void setMute(boolean mute) {
        muted = mute;
        if (recorder != null) recorder.setAudioMuted(mute);
    }

    /**
     * Ignored while recording, so a running recording keeps its rotation.
     */
    public static void setOrientation(int degrees) {
        if (recorder == null || !recorder.isStarted()) rotation = degrees;
    }

    public static void setPreviewCallBack(IRecorderPreviewCallBack callBack) {
        getManager().setPreviewCallback(callBack);
    }

    public static void setTextureCallBack(IRecorderTextureCallBack callBack) {
        getManager().setTextureCallback(callBack);
    }

    public static void setCameraZoomHandler(ICameraZoomHandler handler) {
        zoomHandler = handler;
    }

    /**
     * The preview goes into parent; the camera opens once the view is there, reporting onPrepared
     * (1, or -401 when the licence is refused) and then onCamera (1, or -2 without the camera
     * permission). After resetPrepared it does so again when parent's screen starts.
     */
    public static void prepare(ViewGroup parent, IRecorderCallBackShot callBack) {
        if (parent != container) forgetEffects();
        resetPrepared();
        callback = callBack;
        context = parent.getContext();
        getManager().setContext(context);
        getManager().setCallback(callBack);
        recorder = new Recorder(getManager().getSourceType());
        recorder.setVolumeLevel(getManager().getVolumeLevel());
        recorder.setAudioMuted(muted);
        previewUtil = new RecorderPreviewUtil(context, null, recorder, handler);
        for (Particle particle : particles) {
            ParticleEffect effect = particle.getEffect();
            PointF centre = effect.getCenterPoint();
            int width = effect.getWidth(), height = effect.getHeight();
            previewUtil.addParticle(particle);
            if (width > 0 && height > 0)
                effect.setCenterPoint(centre.x * effect.getWidth() / width, centre.y * effect.getHeight() / height);
        }
        previewUtil.getFilterFrame().setFaceAdjustment(faceAdjustment);
        if (toneList != null) previewUtil.getFilterFrame().setToneList(context, toneList);
        filterController.setBeautyEnabled(getManager().getConfig().isEnableBeautify());
        container = parent;
        preview = new View(context);
        parent.addView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                openCamera(true);
            }
        });
        if (context instanceof LifecycleOwner) ((LifecycleOwner) context).getLifecycle().addObserver(restart);
    }

    private static void openCamera(boolean checkLicense) {
        if (previewUtil == null) return;
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            getManager().dispatchCamera(-2, "Camera permission denied");
            return;
        }
        previewUtil.init();
        boolean front = isFaceFront();
        String m = String.format(Locale.getDefault(), "Use camera %d ," + "facing front:%s", front ? 1 : 0, front);
        if (checkLicense) {
            if (RecorderManager.checkLicense()) {
                getManager().dispatchPrepared(1, m, null);
            } else {
                getManager().dispatchPrepared(-401, "Auth failed", null);
            }
        }
        getManager().dispatchCamera(1, m);
    }

    /**
     * Stops a running recording (keeping it) and takes the preview out of its container, which
     * gets it back when its screen starts again.
     */
    public static void resetPrepared() {
        handler.removeCallbacks(frameTick);
        if (recorder != null) {
            recorder.stop(true);
            recorder.release();
            recorder = null;
        }
        if (previewUtil != null) {
            previewUtil.release();
            previewUtil = null;
        }
        if (container != null && preview != null) container.removeView(preview);
        preview = null;
        getManager().setPrepared(false);
    }

    public static void onDestory() {
        resetPrepared();
        container = null;
        forgetEffects();
        getManager().clearMusic();
        getManager().reset();
    }

    private static void forgetEffects() {
        particles.clear();
        faceAdjustment = null;
        toneList = null;
    }

    /**
     * Throws -4 while recording, -6 before prepare and -401 unless the prepared answer was 1.
     * Without the microphone permission the recording is dropped and onRecordFailed gets -3.
     */
    public static void startRecord(String path, String cachePath, double speed) throws RecorderException {
        if (recorder == null || previewUtil == null)
            throw new RecorderException(-6, "Recorder not prepared");
        if (!getManager().isPrepared())
            throw new RecorderException(-401, "Auth failed");
        if (recorder.isRecording())
            throw new RecorderException(-4, "Recording...");
        previewUtil.setSpeed(speed);
        recorder.start(path, cachePath, speed);
        int r = rotation % 360;
        recorder.setRotation(r % 180 != 0 ? (r + 180) % 360 : r);
        recorder.setSilentMode(false);
        recorder.setAudioEnabled(true);
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            recorder.setAudioEnabled(false);
            recorder.stop(false);
            getManager().notifyRecordFailed(-3, "Audio recorder start failed,");
            return;
        }
        recorder.startAudioEncoder();
        previewUtil.refresh(true);
        handler.post(frameTick);
    }

    /**
     * Does nothing when not recording, so it can be called on every tick past a limit.
     */
    public static void stopRecord() {
        if (recorder == null || !recorder.isRecording()) return;
        handler.removeCallbacks(frameTick);
        previewUtil.setSpeed(1.0);
        previewUtil.pause();
        recorder.stop(true);
    }

    /**
     * The photo: a preview frame of the size (the camera's picture is a plain grey frame here)
     * written as JPEG to savePath off the main thread; onScreenShot(1, path) or (-1) reports it.
     * False, and no photo, unless the prepared answer was 1.
     */
    public static boolean shotPicture(boolean focus, final String savePath, int width, int height) {
        if (previewUtil == null || !getManager().isPrepared()) return false;
        final params.ShotRequest shot = new params.ShotRequest();
        shot.width = width;
        shot.height = height;
        final android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF808080);
        com.alvaza.base.lib.utils.ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                try {
                    camerautil.PictureSaver.saveBitmap(shot, frame, savePath);
                    getManager().notifyScreenShot(1, savePath);
                } catch (IOException e) {
                    getManager().notifyScreenShot(-1, e.getMessage());
                }
            }
        });
        return true;
    }

    public static boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * The total of the kept segments in ms.
     */
    public static void setRecordTime(int timeMs) {
        getManager().setRecordTime(timeMs);
    }

    public static boolean switchCamera() {
        if (previewUtil == null) return false;
        getManager().getConfig().getVideoConfiguration().setFrontFacing(!isFaceFront());
        handler.post(new Runnable() {
            @Override
            public void run() {
                openCamera(false);
            }
        });
        return true;
    }

    public static boolean isFaceFront() {
        return getManager().getConfig().getVideoConfiguration().isFrontFacing();
    }

    /**
     * The front camera does no focusing; the back one reports its focus on the main thread.
     */
    public static void cameraFocus(int x, int y, final AutoFocusCallback callback) {
        if (isFaceFront() || previewUtil == null || callback == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true);
            }
        });
    }

    public static boolean getFlashMode() {
        return "torch".equals(flashMode);
    }

    public static void setFlashMode(boolean on) {
        flashMode = on ? "torch" : "off";
    }

    public static void setWhiteBalance(String value) {
        getManager().getConfig().setWhiteBalance(value);
    }

    public static void setFilter(VisualFilterConfig filter) {
        if (previewUtil != null) previewUtil.getFilterFrame().setFilter(context, filter);
    }

    public static void setFilterValue(float value) {
        if (previewUtil != null) previewUtil.getFilterFrame().setFilterStrength(value);
    }

    public static void setToneList(List<VisualFilterConfig> list) {
        toneList = list;
        if (previewUtil != null) previewUtil.getFilterFrame().setToneList(context, list);
    }

    /**
     * Null switches beauty off.
     */
    public static void enableBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        filterController.setBeautyEnabled(skinBeauty != null);
        if (previewUtil == null) return;
        previewUtil.getFilterFrame().enableSkinBeauty(skinBeauty != null);
        if (skinBeauty != null) previewUtil.getFilterFrame().setSkinBeauty(skinBeauty);
    }

    public static boolean isBeautyEnabled() {
        return filterController.isBeautyEnabled();
    }

    /**
     * Face shaping (RecorderPreviewView.setFaceAdjustment); null switches it off.
     */
    public static void setFaceAdjustment(VisualFilterConfig.FaceAdjustment adjustment) {
        faceAdjustment = adjustment;
        if (previewUtil != null) previewUtil.getFilterFrame().setFaceAdjustment(adjustment);
    }

    /**
     * A particle emitter over the picture (RecorderPreviewView.addParticle); null before prepare.
     */
    public static RecorderParticleEffectCtrl addParticle(Particle particle) {
        if (!particles.contains(particle)) particles.add(particle);
        return previewUtil == null ? null : previewUtil.addParticle(particle);
    }

    public static boolean removeParticle(Particle particle) {
        particles.remove(particle);
        return previewUtil != null && previewUtil.removeParticle(particle);
    }

    /**
     * The preview with what it was given (its particles, its filter chain), or null before prepare.
     */
    public static RecorderPreviewUtil getPreview() {
        return previewUtil;
    }

    public static void addMusic(Music music) {
        try {
            getManager().addMusic(music);
        } catch (IOException e) {
            camerautil.ErrorReporter.report(e);
        }
    }

    public static void clearMusic() {
        getManager().clearMusic();
    }

    public static boolean isRegistedOsd() {
        return getManager().getDrawFrameListener() != null;
    }

    /**
     * The on-screen display drawn over each camera frame; null removes it.
     */
    public static void registerOSD(ExtraDrawFrameListener osd) {
        getManager().setDrawFrameListener(osd);
    }
}
