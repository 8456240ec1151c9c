/*
 * Holds an effect node: an effect id, a list of EffectInfo configs (one for a plain effect,
 * several when key-framed), a timeline range, and optional links to a target node or a bound
 * MGroup or a flag to apply it to every media. Each instance also gets a distinct track index from
 * a shared counter. The fields are only stored and returned here; other code reads them to decide
 * what the effect covers.
 */
package com.alvaza.internal.editor.modal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A filter or effect over a time span (ms), with one config or a list of key-framed configs. It
 * works on its target, on a bound group, or on every media below it.
 */
public class AnimationEffects extends VisualM {
    private static final AtomicInteger tracks = new AtomicInteger();
    /**
     * The counter is static and atomic, so indices are unique across threads and the first
     * instance gets 1.
     */
    private final int trackIndex = tracks.incrementAndGet();
    private int effectId;
    private final List<VisualM.EffectInfo> configs = new ArrayList<>();
    private boolean applyToEveryMedia;
    private MGroup group;
    private VisualM target;

    public AnimationEffects(List<EffectConfig> keyFrameConfigs, int startMs, int endMs) {
        if (keyFrameConfigs != null) {
            configs.addAll(keyFrameConfigs);
            if (keyFrameConfigs.size() > 0) {
                // The effect id comes from the first key frame; an empty or null list leaves it 0.
                effectId = keyFrameConfigs.get(0).effectId;
            }
        }
        setTimeline(startMs, endMs);
    }

    public AnimationEffects(int effectId, EffectConfig config, int startMs, int endMs) {
        this(effectId, startMs, endMs);
        configs.add(config);
    }

    public AnimationEffects(int effectId, int startMs, int endMs) {
        this.effectId = effectId;
        setTimeline(startMs, endMs);
    }

    public AnimationEffects(int type, VisualM.EffectInfo info) {
        this.effectId = type;
        if (info != null) {
            // This changes the caller's info object so that its type matches the effect id. This
            // constructor sets no timeline, so start reads as the slot default 0.
            info.type = type;
            configs.add(info);
        }
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getEffectId() {
        return effectId;
    }

    public List<VisualM.EffectInfo> getConfigs() {
        // Returns the live list, so a caller's changes alter this node's configs.
        return configs;
    }

    public void setApplyToEveryMedia(boolean every) {
        applyToEveryMedia = every;
    }

    public boolean isApplyToEveryMedia() {
        return applyToEveryMedia;
    }

    public void bindGroup(MGroup group) {
        this.group = group;
    }

    public MGroup getGroup() {
        return group;
    }

    public void setTarget(VisualM target) {
        this.target = target;
    }

    public VisualM getTarget() {
        return target;
    }
}
