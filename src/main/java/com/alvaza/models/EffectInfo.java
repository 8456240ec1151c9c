/*
 * Describes one effect placed on a span of the timeline: either a preset EffectType or a filter id
 * with its config and uniform parameters, plus how widely it applies and which media it is tied
 * to. Once built, a PipEffectResource is bound back to it. MediaObject reuses that bound resource
 * instead of making a new one, and getInsertAtImp reports the node the resource was built into.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.PipEffectResource;

import java.util.ArrayList;

/**
 * An effect over a span of the timeline (seconds): a preset type (AWAKENE...), a time effect
 * (SLOW, REPEAT, REVERSE) or a filter id with its config. Apply range 1 puts it on every media,
 * otherwise only on its pip media.
 */
public class EffectInfo implements Pip {
    private EffectType effectType;
    /**
     * Starts at -1, meaning no filter id has been set.
     */
    private int filterId = -1;
    private float singleDuration;
    private VisualFilterConfig filterConfig;
    private float startTime, endTime;
    /**
     * Defaults to 1, which puts the effect on every media; any other value ties it to the pip
     * media only.
     */
    private int applyRange = 1;
    private MediaObject pipMediaObject;
    private ArrayList<UniformParam> uniformParams;
    private PipEffectResource internal;

    public EffectInfo() {
    }

    public EffectInfo(EffectType effectType) {
        this.effectType = effectType;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /** One cycle of a repeating preset, in seconds. */
    public float getSingleDuration() {
        return singleDuration;
    }

    public void setSingleDuration(float singleDuration) {
        this.singleDuration = singleDuration;
    }

    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    public void setFilterConfig(VisualFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    /**
     * Start and end are stored as given, with no ordering or range check.
     */
    public void setTimelineRange(float start, float end) {
        startTime = start;
        endTime = end;
    }

    public int getApplyRange() {
        return applyRange;
    }

    public void setApplyRange(int applyRange) {
        this.applyRange = applyRange;
    }

    public MediaObject getPIPMediaobject() {
        return pipMediaObject;
    }

    public void setPIPMediaObject(MediaObject media) {
        pipMediaObject = media;
    }

    /**
     * Returns the stored list itself, possibly null; changes made to it reach this effect.
     */
    public ArrayList<UniformParam> getUniformParamList() {
        return uniformParams;
    }

    public void setUniformParamList(ArrayList<UniformParam> params) {
        uniformParams = params;
    }

    public void bindInternalObject(PipEffectResource resource) {
        internal = resource;
    }

    public PipEffectResource getInternalObject() {
        return internal;
    }

    /**
     * Null until a resource is bound, and while the bound resource has not yet been built into a
     * node.
     */
    @Override
    public VisualM getInsertAtImp() {
        return internal == null ? null : internal.getInsertAtImp();
    }
}
