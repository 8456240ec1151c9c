package com.alvaza.internal.editor.modal;

import android.graphics.PointF;

/**
 * A particle emitter node; the particles themselves are drawn by the renderer.
 */
public class ParticleEffect extends VisualM {
    private boolean enabled = true, repeat;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /** The picture the particles are emitted over. */
    public void setVideoSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setCenterPoint(float x, float y) {
        setPosition(Math.round(x), Math.round(y));
    }

    /** The emitter's centre, in the picture's pixels. */
    public PointF getCenterPoint() {
        return new PointF(getInt(K_POS_X, 0), getInt(K_POS_Y, 0));
    }
}
