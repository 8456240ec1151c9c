/*
 * Carries the settings of one picture-in-picture effect: filter id and config, effect type, time
 * range, apply range, overlaid media object and uniform parameters. It is built either from an
 * EffectInfo, which it then registers itself with, or from explicit values plus optional extra
 * arguments. Data reads and writes are delegated to a resource store taken from the first extra
 * argument. A bound object can also be attached for later lookup.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class PipEffectResource implements EffectResourceStore, Pip {
    private int filterId = -1;
    private int singleDuration = 0;
    private float startTime, endTime;
    private int trackIndex;
    private EffectType effectType;
    private VisualFilterConfig filterConfig;
    private EffectResourceStore resourceStore;
    /**
     * Marked transient, so Java serialization skips it.
     */
    private transient Object bindObject;
    private Object[] extraArgs;
    private int applyRange = 1;
    private MediaObject pipMediaObject;
    private ArrayList<UniformParam> uniformParams;

    private PipEffectResource() {
    }

    public PipEffectResource(final EffectInfo effectInfo) {
        this.filterId = effectInfo.getFilterId();
        // Stored as an int after MiscUtils.s2ms; the other constructor takes the value as given.
        this.singleDuration = MiscUtils.s2ms(effectInfo.getSingleDuration());
        this.filterConfig = effectInfo.getFilterConfig();
        this.effectType = effectInfo.getEffectType();
        this.startTime = effectInfo.getStartTime();
        this.endTime = effectInfo.getEndTime();
        this.applyRange = effectInfo.getApplyRange();
        this.pipMediaObject = effectInfo.getPIPMediaobject();
        this.uniformParams = effectInfo.getUniformParamList();
        // Registers this resource with the EffectInfo it was built from. No extra arguments are
        // set on this path, so getData returns null and setData does nothing.
        effectInfo.bindInternalObject(this);
    }


    public PipEffectResource(final VisualFilterConfig filterConfig, final int filterId, final int singleDuration, final EffectType effectType,
                             final float startTime, final float endTime, final MediaObject pipMediaObject, final int applyRange, final Object... args) {
        this.filterConfig = filterConfig;
        this.filterId = filterId;
        this.singleDuration = singleDuration;
        this.effectType = effectType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.extraArgs = args;
        this.applyRange = applyRange;
        this.pipMediaObject = pipMediaObject;
        // Only the first extra argument is examined. It becomes the data store when it implements
        // EffectResourceStore; otherwise getData and setData have no target. All arguments are
        // kept in extraArgs either way.
        if (args != null && args.length > 0) {
            final Object arg = args[0];
            if (arg != null && arg instanceof EffectResourceStore) {
                resourceStore = (EffectResourceStore) arg;
            }
        }
    }

    public void setTrackIndex(int pTrackIndex) {
        this.trackIndex = pTrackIndex;
    }

    public int getApplyRange() {
        return applyRange;
    }

    public int getSingleDuration() {
        return singleDuration;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public Object[] getExtraArgs() {
        return extraArgs;
    }

    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }


    public int getFilterId() {
        return filterId;
    }

    @Override
    public Object getBindObject() {
        return bindObject;
    }

    @Override
    public Object getData() {
        // Delegates to the store, or returns null when there is none.
        if (resourceStore != null) {
            return resourceStore.getData();
        }
        return null;
    }

    @Override
    public VisualM getInsertAtImp() {
        // Returns the bound object as a VisualM only when it is an AnimationEffects; any other
        // bound object yields null.
        if (bindObject instanceof AnimationEffects) {
            return (VisualM) bindObject;
        }
        return null;
    }

    public MediaObject getPipMediaObject() {
        return pipMediaObject;
    }

    public float getEndTime() {
        return endTime;
    }

    public float getStartTime() {
        return startTime;
    }

    public ArrayList<UniformParam> getUniformParams() {
        return uniformParams;
    }

    @Override
    public void setData(final Object data) {
        if (resourceStore != null) {
            resourceStore.setData(data);
        }
    }

    @Override
    public String toString() {
        return "EffectResource{" +
                "mEffectType=" + effectType +
                ", nFilterId=" + filterId +
                ", mTimeStart=" + startTime +
                ", mTimeEnd=" + endTime +
                ", mResourceStore=" + resourceStore +
                ", extraArgs=" + Arrays.toString(extraArgs) +
                '}';
    }

    /**
     * Copies field by field. The store, config, media object, extra-args array and parameter list
     * are shared with the original. The bound object is not carried over, so the copy starts
     * unbound.
     */
    public PipEffectResource copy() {
        PipEffectResource effectResource = new PipEffectResource();
        effectResource.trackIndex = trackIndex;
        effectResource.effectType = effectType;
        effectResource.filterConfig = filterConfig;
        effectResource.filterId = filterId;
        effectResource.singleDuration = singleDuration;
        effectResource.startTime = startTime;
        effectResource.endTime = endTime;
        effectResource.resourceStore = resourceStore;
        effectResource.extraArgs = extraArgs;
        effectResource.applyRange = applyRange;
        effectResource.pipMediaObject = pipMediaObject;
        effectResource.uniformParams = uniformParams;
        return effectResource;
    }

    public void setBindObject(Object bindObject) {
        this.bindObject = bindObject;
    }
}
