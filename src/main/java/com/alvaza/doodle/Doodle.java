/*
 * Wraps an image file as a Pip overlay backed by one ImageObject. setPreviewSize stores the
 * preview dimensions that refreshConfig later uses to lay out the image. refresh sets the object's
 * refresh flag and commits its pending changes in place.
 */
package com.alvaza.doodle;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Pip;

/**
 * A hand drawing (an image file) laid over the video, sized to the preview.
 */
public class Doodle implements Pip {
    private final ImageObject doodleObject;
    private int previewWidth, previewHeight;

    public Doodle(String path, int width, int height) {
        doodleObject = new ImageObject(path, 0, width, height);
    }

    public VisualM getDoodleObject() {
        return doodleObject;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** Lays the drawing over the whole preview. */
    public void refreshConfig(boolean refresh) {
        // Until setPreviewSize has given two positive sizes, refreshConfig leaves the layout
        // unchanged.
        if (previewWidth > 0 && previewHeight > 0) {
            doodleObject.updateLayout(previewWidth, previewHeight, doodleObject.getEditor());
        }
    }

    public void refresh(boolean layout, boolean refresh) {
        doodleObject.setNeedRefresh(refresh);
        doodleObject.applyChanges(false);
    }

    @Override
    public VisualM getInsertAtImp() {
        // Null while the image is not in an editor graph; EnhanceVideoEditor.insert sets the
        // editor and remove clears it.
        return doodleObject.getEditor() == null ? null : doodleObject;
    }
}
