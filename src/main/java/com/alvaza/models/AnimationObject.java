package com.alvaza.models;

import android.graphics.PointF;

/**
 * One key frame of a media animation: at a time (seconds), the media's corners and alpha; or a
 * preset animation by id.
 */
public class AnimationObject {
    private int animationId;
    private float atTime;
    private float alpha = 1f;
    private PointF[] showPoints;

    public AnimationObject() {
    }

    public AnimationObject(int animationId) {
        this.animationId = animationId;
    }

    public int getAnimationId() {
        return animationId;
    }

    public float getAtTime() {
        return atTime;
    }

    public AnimationObject setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public float getAlpha() {
        return alpha;
    }

    public AnimationObject setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Left-top, right-top, left-bottom, right-bottom, in pixels of the output. */
    public AnimationObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        showPoints = new PointF[]{new PointF(lt.x, lt.y), new PointF(rt.x, rt.y), new PointF(lb.x, lb.y), new PointF(rb.x, rb.y)};
        return this;
    }

    public PointF[] getShowPointFs() {
        return showPoints;
    }

    public AnimationObject copy() {
        AnimationObject c = new AnimationObject(animationId);
        c.atTime = atTime;
        c.alpha = alpha;
        if (showPoints != null) {
            c.setShowPointFs(showPoints[0], showPoints[1], showPoints[2], showPoints[3]);
        }
        return c;
    }
}
