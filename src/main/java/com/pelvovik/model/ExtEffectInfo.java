/*
 * Wraps an engine effect whose times are in seconds. getStart and getEnd convert them with
 * Utils.s2ms, while offset and the PIP media accessors pass straight through to the effect. copy
 * builds a new EffectInfo with the same type, filter, config, range and PIP media, and keeps the
 * id and tag.
 */
package com.pelvovik.model;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.pelvovik.utils.Utils;

/**
 * 特效 of the edit: the engine effect (seconds) with its place in ms and a tag (EffectsTag when it
 * is on a collage).
 */
public class ExtEffectInfo implements IPip {
    private final int id;
    private final EffectInfo effect;
    private Object tag;

    public ExtEffectInfo(int id, EffectInfo effect) {
        this.id = id;
        this.effect = effect;
    }

    @Override
    public Pip getPip() {
        return effect;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getStart() {
        return Utils.s2ms(effect.getStartTime());
    }

    @Override
    public int getEnd() {
        return Utils.s2ms(effect.getEndTime());
    }

    /**
     * Same value as getStart.
     */
    public int getStartTime() {
        return getStart();
    }

    /** Moves the effect by seconds. */
    public void offset(float seconds) {
        // Both ends move by the same amount, so 2..5 offset by 1.5 becomes 3.5..6.5 and the length
        // stays the same.
        effect.setTimelineRange(effect.getStartTime() + seconds, effect.getEndTime() + seconds);
    }

    public MediaObject getPIPMediaobject() {
        return effect.getPIPMediaobject();
    }

    public void setPIPMediaobject(MediaObject media) {
        effect.setPIPMediaObject(media);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The copy has its own effect with the same range, but the PIP media object is the same one,
     * so changes to it show in both.
     */
    @Override
    public ExtEffectInfo copy() {
        EffectInfo e = new EffectInfo(effect.getEffectType());
        e.setFilterId(effect.getFilterId());
        e.setFilterConfig(effect.getFilterConfig());
        e.setTimelineRange(effect.getStartTime(), effect.getEndTime());
        e.setPIPMediaObject(effect.getPIPMediaobject());
        ExtEffectInfo info = new ExtEffectInfo(id, e);
        info.tag = tag;
        return info;
    }
}
