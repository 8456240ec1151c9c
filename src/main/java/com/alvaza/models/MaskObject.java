package com.alvaza.models;

import com.alvaza.models.caption.CaptionObject;

/**
 * A mask over a media, drawn from a caption's shape.
 */
public class MaskObject {
    private final CaptionObject caption;

    public MaskObject(CaptionObject caption) {
        this.caption = caption;
    }

    public CaptionObject getCaption() {
        return caption;
    }
}
