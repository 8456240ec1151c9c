package com.alvaza.models;

/**
 * A blend effect over the camera picture: a blend template and its colour.
 */
public class BlendEffectObject {
    private final int blendType;
    private final int templateId;
    private final int color;

    public BlendEffectObject(int blendType, int templateId, int color) {
        this.blendType = blendType;
        this.templateId = templateId;
        this.color = color;
    }

    public int getBlendType() {
        return blendType;
    }

    public int getTemplateId() {
        return templateId;
    }

    public int getColor() {
        return color;
    }
}
