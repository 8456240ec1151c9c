// Stand-in for the engine's GL preview compositor of the recorder. The real one draws the camera
// texture through the frame list (filters, AE templates, blends, particles, media) into the
// preview and the encoder. This one keeps the same frame list and effect managers and runs their
// timing on each rendered frame, and reports the recording's progress; it draws nothing.
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;

import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.AeFrame;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.recorder.modal.OverlayConfig;

import java.util.ArrayList;
import java.util.List;

public class RecorderPreviewUtil {
    private final Recorder recorder;
    private final Handler handler;
    private final List<Frame> frames = new ArrayList<>();
    private final List<Integer> orders = new ArrayList<>();
    private final List<VisualCustomFilter> customFilters = new ArrayList<>();
    private final OverlayConfig overlayConfig = new OverlayConfig();
    private final BlendEffectManager blendEffects = new BlendEffectManager(this);
    private final FilterEffectManager filterEffects = new FilterEffectManager(this);
    private final MediaObjectCtrl mediaObjects = new MediaObjectCtrl(this);
    private final ParticleEffectManager particles = new ParticleEffectManager(this);
    private final List<Particle> particleList = new ArrayList<>();
    private Context context;
    private Frame.FilterFrame filterFrame;
    private AeFrame aeFrame;
    private boolean simulateRecording;
    private double speed = 1;
    private int backgroundColor;
    private int belveZaDuration;
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameIndex;
    private int dirtyFrames;
    private long startUptime = SystemClock.uptimeMillis();

    public RecorderPreviewUtil(Context context, SurfaceRenderer renderer, Recorder recorder, Handler handler) {
        this.context = context;
        this.recorder = recorder;
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public CameraConfig getCameraConfig() {
        return RecorderManager.getInstance().getConfig();
    }

    /**
     * Builds the camera's filter frame at the bottom of the frame list.
     */
    public void init() {
        getFilterFrame();
    }

    public synchronized Frame.FilterFrame getFilterFrame() {
        if (filterFrame == null) {
            filterFrame = Frame.FilterFrame.createFilterFrame(getCameraConfig().getVideoWidth(),
                    getCameraConfig().getVideoHeight(), this);
            addFrame(filterFrame, Integer.MIN_VALUE);
        }
        return filterFrame;
    }

    public synchronized AeFrame getBelveZaHelper() {
        if (aeFrame == null) {
            aeFrame = Frame.createAeFrame(getCameraConfig().getVideoWidth(), getCameraConfig().getVideoHeight(), this);
            addFrame(aeFrame, Integer.MAX_VALUE);
        }
        return aeFrame;
    }

    public BlendEffectManager getBlendEffectHelper() {
        return blendEffects;
    }

    public FilterEffectManager getFilterEffectHelper() {
        return filterEffects;
    }

    public MediaObjectCtrl getMediaObjectHelper() {
        return mediaObjects;
    }

    public ParticleEffectManager getParticleHelper() {
        return particles;
    }

    /**
     * RecorderPreviewView's addParticle and removeParticle, for the recorder's entry point; the
     * particles on the preview are kept so they can be read.
     */
    public synchronized RecorderParticleEffectCtrl addParticle(Particle particle) {
        if (!particleList.contains(particle)) particleList.add(particle);
        return particles.add(particle);
    }

    public synchronized boolean removeParticle(Particle particle) {
        particleList.remove(particle);
        return particles.remove(particle);
    }

    public synchronized List<Particle> getParticles() {
        return new ArrayList<>(particleList);
    }

    public OverlayConfig getOverlayConfig() {
        return overlayConfig;
    }

    /**
     * Frames draw in ascending order; equal orders keep the order they were added in.
     */
    public synchronized void addFrame(Frame frame, int order) {
        if (frames.contains(frame)) return;
        int i = 0;
        while (i < orders.size() && orders.get(i) <= order) i++;
        frames.add(i, frame);
        orders.add(i, order);
        dirtyFrames++;
    }

    public synchronized void removeFrame(Frame frame) {
        int i = frames.indexOf(frame);
        if (i >= 0) {
            frames.remove(i);
            orders.remove(i);
            dirtyFrames++;
        }
    }

    public synchronized List<Frame> getFrames() {
        return new ArrayList<>(frames);
    }

    public synchronized void updateFrame(Frame frame) {
        if (frames.contains(frame)) dirtyFrames++;
    }

    public boolean isRecording() {
        return simulateRecording || (recorder != null && recorder.isRecording());
    }

    public void setSimulateRecording(boolean simulate) {
        simulateRecording = simulate;
    }

    /**
     * Time on the recording timeline while recording, otherwise time since the preview started.
     */
    public long getPosition() {
        if (isRecording()) return RecorderManager.getInstance().getRecordTimeMs();
        return SystemClock.uptimeMillis() - startUptime;
    }

    public long getRecordedTime() {
        return RecorderManager.getInstance().getRecordTimeMs();
    }

    /**
     * One preview frame: while recording the segment's progress is reported first, then every
     * effect is moved to the frame's time.
     */
    public void requestRender() {
        if (recorder != null && recorder.isRecording()) {
            RecorderManager.getInstance().dispatchInfo(RecorderManager.INFO_RECORD_STATUS,
                    recorder.getDuration(), frameIndex++);
        }
        long position = getPosition();
        particles.updateAll(position);
        blendEffects.seekTo(position);
        filterEffects.seekTo(position);
        mediaObjects.seekTo(position);
    }

    /**
     * Record speed: moving sources play at 1/speed so they come out at their own pace.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
        blendEffects.setSpeed(speed);
        filterEffects.setSpeed(speed);
        mediaObjects.setSpeed(speed);
        particles.setTimeScale(speed);
    }

    /**
     * Resumes the sources; with reset they rejoin the recording clock.
     */
    public void refresh(boolean reset) {
        frameIndex = reset ? 0 : frameIndex;
        blendEffects.setPlayState(false, reset);
        filterEffects.setPlayState(false, reset);
        mediaObjects.setPlayState(false, reset);
        particles.applyState(true, reset);
    }

    public void pause() {
        blendEffects.pauseAll();
        filterEffects.pauseAll();
        mediaObjects.pauseAll();
        particles.applyState(false, false);
    }

    /**
     * The camera picture is turned by the display orientation; camera media in an AE template
     * recomputes its crop.
     */
    public void updateOrientation(int orientation, CameraMedia media) {
        getFilterFrame().setAngle(orientation);
        if (media != null) media.refresh();
    }

    /**
     * The camera's own photo misses what is drawn over it, so it is only used while nothing is.
     */
    public boolean canTakePicture() {
        return (aeFrame == null || !aeFrame.hasFragments()) && !particles.hasEffects()
                && !blendEffects.hasControllers() && !mediaObjects.hasControllers();
    }

    public void registerCustomFilter(VisualCustomFilter filter) {
        customFilters.add(filter);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setBelveZaDuration(int durationMs) {
        belveZaDuration = durationMs;
    }

    public void onSurfaceSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * No GL texture exists here, so there is no camera surface.
     */
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public synchronized void release() {
        blendEffects.clear();
        filterEffects.clear();
        mediaObjects.clear();
        particles.clear();
        particleList.clear();
        if (aeFrame != null) aeFrame.clear();
        for (Frame f : new ArrayList<>(frames)) f.destroy();
        frames.clear();
        orders.clear();
        filterFrame = null;
        aeFrame = null;
    }
}
