package com.pelvovik.fragment.track.bean;

import android.graphics.RectF;

/**
 * One tracked frame: its time (seconds), the item's frame moved with the tracked box, the box,
 * and how far it moved (pixels) since the start.
 */
public class ITrackFrameParam {
    public float atTime;
    public RectF baseRectF;
    public RectF trackRectF;
    public float dx, dy;

    public ITrackFrameParam(float atTime, RectF baseRectF, RectF trackRectF, float dx, float dy) {
        this.atTime = atTime;
        this.baseRectF = baseRectF;
        this.trackRectF = trackRectF;
        this.dx = dx;
        this.dy = dy;
    }
}
