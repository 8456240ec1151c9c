package com.alvaza.recorder.api;

import com.alvaza.internal.editor.modal.ParticleEffect;

/**
 * Handle of a particle effect in the recorder preview.
 */
public interface RecorderParticleEffectCtrl {
    ParticleEffect getParticleEffect();

    boolean isVisibility();

    void setVisibility(boolean visibility);
}
