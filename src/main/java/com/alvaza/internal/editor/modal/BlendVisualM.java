package com.alvaza.internal.editor.modal;

/**
 * A blend layer: a template blended over the picture with a colour.
 */
public class BlendVisualM extends VisualM {
    private final int blendType;
    private int templateId, color;

    public BlendVisualM(int libraryType, int blendType) {
        if (libraryType > 0) {
            setLibraryType(libraryType);
        }
        this.blendType = blendType;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
