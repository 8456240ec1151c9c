/*
 * Keeps one preview controller per source object in a SparseArray keyed by the source's hashCode.
 * getController creates entries lazily through the subclass's createController. The seek, pause,
 * play-state and speed calls pass each command to the TextureController held by every cached
 * entry. Entries are released when removed one by one or all at once through clearAll.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import java.io.IOException;

abstract class AbstractPreviewCtrlCache<T,TEX extends TextureController.Holder,CTRL> implements PreviewPlayback.Control{
    final RecorderPreviewUtil previewUtil;
    /**
     * Keyed by hashCode alone, so two distinct sources with equal hash codes share one entry.
     */
    private SparseArray<TEX> controllers;
    AbstractPreviewCtrlCache(RecorderPreviewUtil util) {
        previewUtil = util;
        controllers = new SparseArray<>();
    }

    synchronized void seekTo(long rightNowMs) {
        for (int i = 0; i < controllers.size(); i++) {
            TEX texController = controllers.valueAt(i);
            if(null!=texController){
                texController.get().seekTo(rightNowMs);
            }
        }
    }

    /**
     * Drops the entry from the map before releasing it; returns false for a null or unknown
     * source.
     */
    protected synchronized boolean removeController(T src){
        if (src == null) return false;
        TEX texController = controllers.get(src.hashCode());
        if(null!=texController){
            controllers.remove(src.hashCode());
            texController.get().release();
            return true;
        }
        return false;
    }

    public boolean hasControllers(){
        return controllers.size()>0;
    }

    public void pauseAll(){
        for (int i = 0; i < controllers.size(); i++) {
            TEX texController = controllers.valueAt(i);
            texController.get().pause();
        }
    }

    /**
     * Returns the cached entry, or else creates and caches one; an IOException from
     * createController yields null and caches nothing, so a later call tries again.
     */
    protected synchronized CTRL getController(T paramSrc){
        if (paramSrc == null) return null;
        TEX texController = controllers.get(paramSrc.hashCode());
        if(null!=texController){
            return (CTRL) texController;
        }
        try {
            CTRL controller = createController(paramSrc);
            // The new controller is stored as the holder type, so subclasses return an object that
            // is also a TextureController.Holder.
            controllers.put(paramSrc.hashCode(), (TEX) controller);
            return controller;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The result reports whether any controller existed, and so was released, before the map was
     * emptied.
     */
    protected synchronized boolean clearAll(){
        boolean usedHWDecoder = controllers.size()>0;
        for (int i = 0; i < controllers.size(); i++) {
            TEX texController = controllers.valueAt(i);
            texController.get().release();
        }
        controllers.clear();
        return usedHWDecoder;
    }

    @Override
    public void setPlayState(boolean showPreview, boolean loop) {
        for (int i = 0; i < controllers.size(); i++) {
            TEX texController = controllers.valueAt(i);
            texController.get().setPlayState(showPreview,loop);
        }
    }

    @Override
    public void setSpeed(double speed) {
        for (int i = 0; i < controllers.size(); i++) {
            TEX texController = controllers.valueAt(i);
            texController.get().setSpeed(speed);
        }
    }

    /**
     * Called only from getController, at most once per hash code while that entry stays cached.
     */
    protected abstract CTRL createController(T paramSrc) throws IOException;
}
