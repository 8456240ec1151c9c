/*
 * Mutable holder for a filter effect's id, color and duration; setters fill the values, IEffect
 * reads them back, and toString prints all three.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IEffect;

public class FilterEffectImpl implements IEffect {
    private float duration;
    private int color;
    private int id;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "IEffectImpl{" +
                "nFilterId=" + id +
                ", color=" + color +
                ", duration=" + duration +
                '}';
    }

    public void setColor(int color) {
        this.color = color;
    }
}
