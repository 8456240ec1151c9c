/*
 * Describes a filter for the renderer: a built-in id or a lookup file path, named tone adjustments
 * kept in insertion order, and an optional strength. Setters write into the shared params map and
 * return this for chaining. build turns the id, path, params and strength into a
 * VisualM.EffectConfig. Each nested subclass fixes its own id and adds named setters over the same
 * map.
 */
package com.alvaza.models;

import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A filter: a built-in filter id or a lookup file, with tone adjustments, a strength (default
 * value) and optional key frames of the strength.
 */
public class VisualFilterConfig {
    /**
     * Zero means no built-in filter; the path constructor always sets 0.
     */
    protected final int id;
    protected final String path;
    /**
     * NaN marks that no strength is set, so build then writes no value param.
     */
    private float defaultValue = Float.NaN;
    /**
     * The linked map keeps adjustments in the order first set; setting a name again replaces its
     * value but keeps its position.
     */
    protected final Map<String, Float> params = new LinkedHashMap<>();
    /**
     * Null until setKeyFrames is called, so getKeyFrames may return null.
     */
    private List<VisualFilterConfigKeyFrame> keyFrames;

    public VisualFilterConfig(int id) {
        this.id = id;
        this.path = null;
    }

    public VisualFilterConfig(String path) {
        this.id = 0;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public VisualFilterConfig setDefaultValue(float value) {
        defaultValue = value;
        return this;
    }

    /** Clears the tone adjustments. */
    public void resetParams() {
        // The id, path, strength and key frames stay as they are.
        params.clear();
    }

    /** A filter id, a lookup file or an adjustment is set. */
    public boolean isValid() {
        // An id of 0, a null or empty path and no adjustments make the config invalid; the
        // strength and key frames are not counted.
        return id != 0 || !TextUtils.isEmpty(path) || !params.isEmpty();
    }

    /**
     * Every named setter and subclass goes through here, and the name is stored as given as the
     * renderer's param key.
     */
    protected VisualFilterConfig set(String name, float value) {
        params.put(name, value);
        return this;
    }

    public VisualFilterConfig setBrightness(float v) {
        return set("brightness", v);
    }

    public VisualFilterConfig setContrast(float v) {
        return set("contrast", v);
    }

    public VisualFilterConfig setSaturation(float v) {
        return set("saturation", v);
    }

    public VisualFilterConfig setSharpen(float v) {
        return set("sharpen", v);
    }

    public VisualFilterConfig setTemperature(float v) {
        return set("temperature", v);
    }

    public VisualFilterConfig setTint(float v) {
        return set("tint", v);
    }

    public VisualFilterConfig setHighlights(float v) {
        return set("highlights", v);
    }

    public VisualFilterConfig setShadows(float v) {
        return set("shadows", v);
    }

    public VisualFilterConfig setGraininess(float v) {
        return set("graininess", v);
    }

    public VisualFilterConfig setLightSensation(float v) {
        return set("lightSensation", v);
    }

    public VisualFilterConfig setFade(float v) {
        return set("fade", v);
    }

    public VisualFilterConfig setExposure(float v) {
        return set("exposure", v);
    }

    public List<VisualFilterConfigKeyFrame> getKeyFrames() {
        return keyFrames;
    }

    public VisualFilterConfig setKeyFrames(List<VisualFilterConfigKeyFrame> keyFrames) {
        // Copies the list so later changes to the caller's list do not reach this config; the
        // frames themselves are shared.
        this.keyFrames = keyFrames == null ? null : new ArrayList<>(keyFrames);
        return this;
    }

    /** The renderer's form: id, lookup file, adjustments and strength ("value"). */
    public VisualM.EffectConfig build() {
        VisualM.EffectConfig config = new VisualM.EffectConfig();
        // The same id serves as both effect id and type, so a path-based filter sends 0 for both.
        config.effectId = id;
        config.type = id;
        config.resource = path;
        for (Map.Entry<String, Float> e : params.entrySet()) {
            config.setParam(e.getKey(), e.getValue());
        }
        // Example: setDefaultValue(0.5f) adds a value param of 0.5 after the adjustments; left
        // unset, no value param is sent.
        if (!Float.isNaN(defaultValue)) {
            config.setParam("value", defaultValue);
        }
        return config;
    }

    protected void copyParams(VisualFilterConfig src) {
        // Replaces rather than merges: adjustments missing from src are dropped, and src's
        // strength is taken even when it is NaN. The id, path and key frames are not copied.
        params.clear();
        params.putAll(src.params);
        defaultValue = src.defaultValue;
    }

    /** Skin smoothing, whitening and ruddiness, each 0..1. */
    public static class SkinBeauty extends VisualFilterConfig {
        public SkinBeauty() {
            super(65537);
        }

        public SkinBeauty setBeauty(float v) {
            set("beauty", v);
            return this;
        }

        public SkinBeauty setWhitening(float v) {
            set("whitening", v);
            return this;
        }

        public SkinBeauty setRuddy(float v) {
            set("ruddy", v);
            return this;
        }

        public void copyValue(SkinBeauty src) {
            copyParams(src);
        }
    }

    /** Face shape adjustments (eyes, face width, chin...). */
    public static class FaceAdjustment extends VisualFilterConfig {
        public FaceAdjustment() {
            super(65538);
        }

        public FaceAdjustment setValue(String name, float v) {
            set(name, v);
            return this;
        }

        public void copyValue(FaceAdjustment src) {
            copyParams(src);
        }

        /**
         * Returns a new instance with this one's adjustments and strength; key frames are not
         * carried over.
         */
        public FaceAdjustment copy() {
            FaceAdjustment c = new FaceAdjustment();
            c.copyParams(this);
            return c;
        }
    }

    /**
     * Works like FaceAdjustment but under its own id.
     */
    public static class FaceAdjustmentExtra extends VisualFilterConfig {
        public FaceAdjustmentExtra() {
            super(65539);
        }

        public FaceAdjustmentExtra setValue(String name, float v) {
            set(name, v);
            return this;
        }

        public void copyValue(FaceAdjustmentExtra src) {
            copyParams(src);
        }

        public FaceAdjustmentExtra copy() {
            FaceAdjustmentExtra c = new FaceAdjustmentExtra();
            c.copyParams(this);
            return c;
        }
    }

    /** Keys out a colour (green screen). */
    public static class ChromaKey extends VisualFilterConfig {
        public ChromaKey() {
            super(65540);
        }
    }

    /** Mosaic over a rectangle of the picture (fractions 0..1 of its size), e.g. over a watermark. */
    public static class Mosaic extends VisualFilterConfig {
        public Mosaic(float left, float top, float right, float bottom) {
            // The rectangle is stored as four adjustments named left, top, right and bottom, in
            // that order.
            super(65541);
            set("left", left).set("top", top).set("right", right).set("bottom", bottom);
        }
    }
}
