/*
 * Tracks particle-effect controllers in a SparseArray keyed by each particle's hashCode, plus a
 * list used for iteration. Every add, remove and clear changes both together. add recycles the
 * particle, sets its effect to the video size and center point, and returns the existing or a new
 * controller. remove and clear destroy each frame and recycle its particle. updateAll pushes the
 * record time to every effect, and applyState forwards the pause and reset flags.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;

import java.io.IOException;
import java.util.ArrayList;

class ParticleEffectManager implements RecordEngine.PreviewController {
	/**
	 * Two particles with equal hashCode share one entry.
	 */
	private SparseArray<ParticleEffectObjectEx> effectsByHash;

	private ArrayList<ParticleEffectObjectEx> effects;

	private RecorderPreviewUtil recorderPreview;

	public ParticleEffectManager(RecorderPreviewUtil recorderPreview) {
		this.recorderPreview = recorderPreview;
		effects = new ArrayList<ParticleEffectObjectEx>();
		effectsByHash = new SparseArray<ParticleEffectObjectEx>();
	}

	/**
	 * Returns false for a null key or one with no entry; otherwise the entry leaves both
	 * collections before its frame is destroyed.
	 */
	public synchronized boolean remove(Particle key) {
		if (key == null) {
			return false;
		}
		ParticleEffectObjectEx element = effectsByHash.get(key.hashCode());
		if (element != null) {
			effectsByHash.remove(key.hashCode());
			effects.remove(element);
			element.getModal().destroy();
			element.recycleParticle();
			return true;
		}
		return false;
	}

	public synchronized boolean clear() {
		// Reports whether anything was cleared.
		boolean hasEffect = effects.size() > 0;
		for (ParticleEffectObjectEx p : effects) {
			p.getModal().destroy();
			p.recycleParticle();
		}
		effects.clear();
		effectsByHash.clear();
		return hasEffect;
	}

	public boolean hasEffects() {
		return effects.size() > 0;
	}

	@Override
	public void setTimeScale(double timeScale) {
	}

	/**
	 * Each effect is only deactivated and its start time zeroed; nothing is removed.
	 */
	public void resetAll() {
		for (ParticleEffectObjectEx effect : effects) {
			effect.reset();
		}
	}

	/**
	 * Holds the manager lock, so remove and clear cannot change the list during the
	 * loop.
	 */
	synchronized void updateAll(long time) {
		for (ParticleEffectObjectEx p : effects) {
			p.update(time);
		}
	}

	synchronized RecorderParticleEffectCtrl add(Particle particle) {
		CameraConfig config = recorderPreview.getCameraConfig();
		// The particle is recycled and its effect reconfigured even when it already has a
		// controller; that controller is then returned unchanged.
		particle.recycle();
		ParticleEffect effect = particle.getEffect();
		effect.setVideoSize(config.getVideoWidth(), config.getVideoHeight());
		effect.setEnabled(true);
		effect.setCenterPoint(particle.getGravityOrCenterPoint().x,
				particle.getGravityOrCenterPoint().y);
		effect.setRepeat(false);
		return getOrCreateEffect(particle, effect);
	}

	private RecorderParticleEffectCtrl getOrCreateEffect(Particle particle,
			ParticleEffect effect) {
		if (particle == null)
			return null;
		ParticleEffectObjectEx element = (effectsByHash.get(particle.hashCode()));
		if (element != null) {
			return element;
		}
		// If frame creation fails, null is returned and both collections stay untouched.
		try {
			element = new ParticleEffectObjectEx(recorderPreview, effect, particle);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		effectsByHash.put(particle.hashCode(), element);
		effects.add(element);
		return element;
	}

	@Override
	public void applyState(boolean paused, boolean reset) {
		// Each effect gets the same two flags; setActive decides how they apply.
		for (ParticleEffectObjectEx effect : effects) {
			effect.setActive(paused, reset);
		}
	}

}
