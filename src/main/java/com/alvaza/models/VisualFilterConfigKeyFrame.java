package com.alvaza.models;

/**
 * The filter's strength at a time (seconds from the effect's start).
 */
public class VisualFilterConfigKeyFrame {
    private final float atTime;
    private final float value;

    public VisualFilterConfigKeyFrame(float atTime, float value) {
        this.atTime = atTime;
        this.value = value;
    }

    public float getAtTime() {
        return atTime;
    }

    public float getValue() {
        return value;
    }
}
