package com.alvaza.models;

/**
 * The speed at a point of a clip (time as a fraction 0..1 of the clip).
 */
public class SpeedCurvePoint {
    private final float time;
    private final float speed;

    public SpeedCurvePoint(float time, float speed) {
        this.time = time;
        this.speed = speed;
    }

    public float getTime() {
        return time;
    }

    public float getSpeed() {
        return speed;
    }
}
