/*
 * Controls one particle effect: it builds a particle Frame, adds it to the preview at order 0, and
 * sets the frame's progress from the record time. While the effect is inactive, update moves
 * startTime to each new time; once active, startTime stays fixed. Progress is (startTime -
 * startFrame) / (endFrame - startFrame), or 0 when that range is not positive.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class ParticleEffectObjectEx implements RecorderParticleEffectCtrl {
    private final String logTag = "RecorderCore(ParticleEffectObjectEx)";
    private ParticleEffect particleEffect;
    private Particle particle;
    private Frame effectModal;
    private boolean active;
    private long startTime;
    private boolean visible = true;
    private int startFrame;
    private int endFrame;

    public ParticleEffectObjectEx(RecorderPreviewUtil recorderPreview,
                                  ParticleEffect effect, Particle particle) throws IOException {
        this.particleEffect = effect;
        this.particle = particle;
        effectModal = Frame.createParticleFrame(effect, recorderPreview);
        recorderPreview.addFrame(effectModal, 0);
    }

    /**
     * Becoming active with reset takes the start time from the recorder's current record time and
     * applies it at once.
     */
    void setActive(boolean newValue, boolean reset) {
        active = newValue;
        if (active && reset) {
            startTime = RecorderManager.getInstance().getRecordTimeMs();
            update(startTime);
        }
    }

    public Frame getModal() {
        return effectModal;
    }

    public void recycleParticle() {
        particle.recycle();
    }

    public void reset() {
        startTime = 0;
        active = false;
        effectModal.setMirrored(false);
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return particleEffect;
    }

    /**
     * Visibility is read and written under this object's lock.
     */
    @Override
    public synchronized boolean isVisibility() {
        return visible;
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        this.visible = visibility;
    }

    void update(long time) {
        if (!active)
            startTime = time;
        if (visible) {
            if (!effectModal.isReady())
                effectModal.setMirrored(true);
            // Example: startTime 1500, startFrame 1000 and endFrame 3000 give 500/2000 = 0.25.
            long elapsedTime = startTime - startFrame;
            int duration = endFrame - startFrame;
            if (duration > 0) {
                effectModal.setProgress(((float) elapsedTime / duration));
            } else {
                effectModal.setProgress(0);
            }
        } else {
            // A hidden effect clears the mirrored flag only once its frame is ready.
            if (effectModal.isReady())
                effectModal.setMirrored(false);
        }
    }
}
