package com.pelvovik.model;

/**
 * Tags an effect with the collage it is applied to.
 */
public class EffectsTag {
    private final int pipId;

    public EffectsTag(int pipId) {
        this.pipId = pipId;
    }

    public int getPipId() {
        return pipId;
    }
}
