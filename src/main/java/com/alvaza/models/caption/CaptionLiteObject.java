package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Pip;

/**
 * A light caption laid over the video as a pip: one label node.
 */
public class CaptionLiteObject implements Pip {
    private final LabelObject label = new LabelObject();

    public CaptionLiteObject(String text) {
        label.setText(text);
    }

    public LabelObject getLabel() {
        return label;
    }

    @Override
    public VisualM getInsertAtImp() {
        return label.getEditor() == null ? null : label;
    }
}
