package com.alvaza.models.caption;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.LabelObject;

/**
 * A caption on the timeline (seconds), drawn by its label node. While edited it is shown as a view
 * over the preview instead.
 */
public class CaptionObject {
    private final LabelObject label = new LabelObject();
    private float timelineStart, timelineEnd;
    private RectF showRectF;
    private boolean editing;

    public CaptionObject(String text) {
        label.setText(text);
    }

    public LabelObject getLabel() {
        return label;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rect) {
        showRectF = rect == null ? null : new RectF(rect);
    }

    public boolean isEditing() {
        return editing;
    }

    public void editCaptionMode() {
        editing = true;
    }

    /** Leaves edit mode; with save the label takes the edits. */
    public void quitEditCaptionMode(boolean save, boolean refresh) {
        editing = false;
        if (save || refresh) {
            refresh(false, false);
        }
    }

    /** Commits the label's changes. */
    public void refresh(boolean layout, boolean force) {
        label.applyChanges(false);
    }
}
