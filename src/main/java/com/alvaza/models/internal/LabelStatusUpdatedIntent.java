package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.models.caption.CaptionObject;

/**
 * Told to a caption's receivers when its label was laid out (its size is known).
 */
public class LabelStatusUpdatedIntent extends Intent {
    public static final String ACTION = "com.alvaza.action.LABEL_STATUS_UPDATED";
    private final CaptionObject caption;

    public LabelStatusUpdatedIntent(CaptionObject caption) {
        super(ACTION);
        this.caption = caption;
    }

    public CaptionObject getCaption() {
        return caption;
    }
}
