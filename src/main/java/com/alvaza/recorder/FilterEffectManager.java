/*
 * Holds the filter effects applied to the recorder preview. Each EffectInfo is wrapped in a
 * FilterEffectInfoEx that is kept in two places. The ordered list serves the seek, play-state,
 * speed and pause broadcasts. The SparseArray keyed by the info's hashCode serves the duplicate
 * checks in add and remove. add, remove and clear change both collections together so they stay in
 * step.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;

import java.util.ArrayList;

class FilterEffectManager implements PreviewPlayback.Control {

    private RecorderPreviewUtil previewUtil;
    private ArrayList<FilterEffectInfoEx> effects;
    /**
     * Lookup by EffectInfo.hashCode; effects with equal hash codes count as the same effect.
     */
    private SparseArray<FilterEffectInfoEx> effectsByInfo;
    public FilterEffectManager(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        effects = new ArrayList<>();
        effectsByInfo = new SparseArray<>();
    }

    synchronized void seekTo(long rightNowMs) {
        for (FilterEffectInfoEx effect : effects) {
            effect.seekTo(rightNowMs);
        }
    }

    @Override
    public void setPlayState(boolean showPreview, boolean loop) {
        for (FilterEffectInfoEx effect : effects) {
            effect.setPlayState(showPreview, loop);
        }
    }

    /**
     * Releases each renderer before emptying both collections; returns true only when there was
     * something to release.
     */
    public synchronized boolean clear(){
        boolean usedHWDecoder = effects.size()>0;
        for (FilterEffectInfoEx effect : effects) {
            effect.getRenderer().release();
        }
        effects.clear();
        effectsByInfo.clear();
        return usedHWDecoder;
    }

    public boolean hasEffects() {
        return effects.size() > 0;
    }

    @Override
    public void setSpeed(double speed) {
        for (FilterEffectInfoEx effect : effects) {
            effect.setSpeed(speed);
        }
    }

    public void pauseAll(){
        for (FilterEffectInfoEx effect : effects) {
            effect.pause();
        }
    }

    /**
     * Adding an info whose hash code is already present returns the existing wrapper, so repeated
     * calls create no second renderer.
     */
    public synchronized RecorderFilterEffectCtrl add(EffectInfo info,int pipIndex){
        if(null==info) return null;

        FilterEffectInfoEx exInfo = effectsByInfo.get(info.hashCode());
        if(null!=exInfo){
            return exInfo;
        }
        exInfo = new FilterEffectInfoEx(previewUtil,info);
        effectsByInfo.put(info.hashCode(),exInfo);
        effects.add(exInfo);
        return exInfo;
    }

    /**
     * Takes the wrapper out of both collections before releasing its renderer, so no broadcast
     * reaches a released effect.
     */
    public synchronized boolean remove(EffectInfo info){
        if(null==info) return false;
        FilterEffectInfoEx exInfo = effectsByInfo.get(info.hashCode());
        if(null!=exInfo){
            effectsByInfo.remove(info.hashCode());
            effects.remove(exInfo);
            exInfo.getRenderer().release();
            return true;
        }
        return false;
    }
}
