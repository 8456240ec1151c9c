/*
 * Holds particle emitter settings as named values in a single Bundle. Each setter stores its value
 * under its own key and replaces any earlier value. Only life, its variance, duration and centre
 * can be read back here. Keeping everything in the Bundle lets copy and parceling move all
 * settings at once without listing them. Points are copied on the way in and out, so callers never
 * share the stored points.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a particle emitter (cocos2d particle-designer values): life, size, colour, spin,
 * speed and emitter shape, each with its variance.
 */
public class ParticleConfig implements Parcelable {
    /**
     * Every setting lives here by key; a key spelled differently in a getter than in its setter
     * reads back a default instead of the set value.
     */
    private final Bundle values;

    public ParticleConfig() {
        values = new Bundle();
    }

    /**
     * Wraps the given Bundle as is, without copying; copy and unparceling each pass in a fresh
     * Bundle.
     */
    private ParticleConfig(Bundle values) {
        this.values = values;
    }

    /**
     * Float settings from here on mostly pair a value with a variance key ending in Var; all are
     * stored as given, with no range checks.
     */
    public void setAngle(float v) {
        values.putFloat("angle", v);
    }

    public void setAngleVar(float v) {
        values.putFloat("angleVar", v);
    }

    public void setDistance(float v) {
        values.putFloat("distance", v);
    }

    public void setDistanceVar(float v) {
        values.putFloat("distanceVar", v);
    }

    /**
     * Stored like the rest, but read back with its own default of -1 when unset.
     */
    public void setDuration(float v) {
        values.putFloat("duration", v);
    }

    public void setEndParticleSize(float v) {
        values.putFloat("endParticleSize", v);
    }

    public void setEndParticleSizeVar(float v) {
        values.putFloat("endParticleSizeVar", v);
    }

    public void setEndSpain(float v) {
        values.putFloat("endSpain", v);
    }

    public void setEndSpainVar(float v) {
        values.putFloat("endSpainVar", v);
    }

    public void setLife(float v) {
        values.putFloat("life", v);
    }

    public void setLifeVar(float v) {
        values.putFloat("lifeVar", v);
    }

    public void setMaxRadius(float v) {
        values.putFloat("maxRadius", v);
    }

    public void setMaxRadiusVar(float v) {
        values.putFloat("maxRadiusVar", v);
    }

    public void setMinRadius(float v) {
        values.putFloat("minRadius", v);
    }

    public void setMinRadiusVar(float v) {
        values.putFloat("minRadiusVar", v);
    }

    public void setRadialAccel(float v) {
        values.putFloat("radialAccel", v);
    }

    public void setRadialAccelVar(float v) {
        values.putFloat("radialAccelVar", v);
    }

    public void setRotatePerSecond(float v) {
        values.putFloat("rotatePerSecond", v);
    }

    public void setRotatePerSecondVar(float v) {
        values.putFloat("rotatePerSecondVar", v);
    }

    public void setStartParticleSize(float v) {
        values.putFloat("startParticleSize", v);
    }

    public void setStartParticleSizeVar(float v) {
        values.putFloat("startParticleSizeVar", v);
    }

    public void setStartSpain(float v) {
        values.putFloat("startSpain", v);
    }

    public void setStartSpainVar(float v) {
        values.putFloat("startSpainVar", v);
    }

    public void setTangentialAccel(float v) {
        values.putFloat("tangentialAccel", v);
    }

    public void setTangentialAccelVar(float v) {
        values.putFloat("tangentialAccelVar", v);
    }

    /**
     * Integer settings: blend function, emitter type, colours and their variances, particle cap
     * and rendering mode, all stored without validation.
     */
    public void setBlendFunc(int v) {
        values.putInt("blendFunc", v);
    }

    public void setEmitterType(int v) {
        values.putInt("emitterType", v);
    }

    public void setEndColor(int v) {
        values.putInt("endColor", v);
    }

    public void setEndColorVar(int v) {
        values.putInt("endColorVar", v);
    }

    public void setMaxParticles(int v) {
        values.putInt("maxParticles", v);
    }

    public void setSourceRendingMode(int v) {
        values.putInt("sourceRendingMode", v);
    }

    public void setStartColor(int v) {
        values.putInt("startColor", v);
    }

    public void setStartColorVar(int v) {
        values.putInt("startColorVar", v);
    }

    /**
     * Boolean flags, stored as given.
     */
    public void setAtlas(boolean v) {
        values.putBoolean("atlas", v);
    }

    public void setRotationIsDir(boolean v) {
        values.putBoolean("rotationIsDir", v);
    }

    public void setyCoordFlipped(boolean v) {
        values.putBoolean("yCoordFlipped", v);
    }

    /**
     * Paths are stored as given, null included.
     */
    public void setFramePath(String v) {
        values.putString("framePath", v);
    }

    public void setMaskPath(String v) {
        values.putString("maskPath", v);
    }

    public void setCenter(PointF v) {
        // Stores a copy so later changes to the caller's point do not alter the setting; null
        // stores null, which getCenter treats as unset.
        values.putParcelable("center", v == null ? null : new PointF(v.x, v.y));
    }

    public void setSourcePositionVar(PointF v) {
        values.putParcelable("sourcePositionVar", v == null ? null : new PointF(v.x, v.y));
    }

    public float getLife() {
        // A key that was never set reads back as 0.
        return values.getFloat("life");
    }

    public float getLifeVar() {
        return values.getFloat("lifeVar");
    }

    public float getDuration() {
        // Returns -1 when unset, which tells it apart from a duration explicitly set to 0.
        return values.getFloat("duration", -1);
    }

    /** The emitter's gravity (or centre) point; (0.5, 0.5) when unset. */
    public PointF getCenter() {
        PointF p = values.getParcelable("center");
        // An unset or null centre falls back to the middle of the picture, (0.5, 0.5), and a new
        // point is returned either way.
        return p == null ? new PointF(0.5f, 0.5f) : new PointF(p.x, p.y);
    }

    public ParticleConfig copy() {
        // new Bundle copies the key-to-value mapping, so later setters on either config do not
        // affect the other; the stored points are shared, but this class never mutates them.
        return new ParticleConfig(new Bundle(values));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole Bundle goes out in one write, so adding a new key needs no change here.
        dest.writeBundle(values);
    }

    public static final Creator<ParticleConfig> CREATOR = new Creator<ParticleConfig>() {
        @Override
        public ParticleConfig createFromParcel(Parcel in) {
            // Passing this class's loader lets the Bundle rebuild its stored PointF values.
            return new ParticleConfig(in.readBundle(ParticleConfig.class.getClassLoader()));
        }

        @Override
        public ParticleConfig[] newArray(int size) {
            // Plain array factory required by the Parcelable contract.
            return new ParticleConfig[size];
        }
    };
}
