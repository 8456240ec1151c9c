package com.alvaza.internal.editor.modal;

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
}
