/*
 * Holds one set of color adjustments: a lookup filter config, a beauty config, thirteen tone
 * values and a vignette id. Every tone value starts as NaN, so a check for an unset value must use
 * Float.isNaN, because NaN == NaN is false. copy gives a duplicate that can be edited on its own.
 */
package com.dalrivio.camera.utils;

import com.alvaza.models.VisualFilterConfig;

/**
 * 调色参数 of one picture or of the camera: the lookup filter, the tone values (NaN = untouched),
 * the vignette and the skin beauty.
 */
public class IMediaParamImp implements Cloneable {
    private VisualFilterConfig lookupConfig;
    private VisualFilterConfig beauty;
    private float brightness = Float.NaN, contrast = Float.NaN, saturation = Float.NaN,
            sharpen = Float.NaN, temperature = Float.NaN, tintValue = Float.NaN,
            highlightsValue = Float.NaN, shadowsValue = Float.NaN, graininess = Float.NaN,
            lightSensation = Float.NaN, fade = Float.NaN, exposure = Float.NaN, vignette = Float.NaN;
    /**
     * -1 by default, the integer counterpart of the NaN defaults, until setVignetteId is called.
     */
    private int vignetteId = -1;

    /** The filter configs are shared with the copy, the values are its own. */
    public IMediaParamImp copy() {
        try {
            // Object.clone copies field by field, so a tone change on the copy leaves this object
            // alone, but a change made inside a shared config shows in both.
            return (IMediaParamImp) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; it is rethrown unchecked so
            // copy needs no throws clause.
            throw new AssertionError(e);
        }
    }

    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
    }

    public VisualFilterConfig getBeauty() {
        return beauty;
    }

    /**
     * Returns NaN until setBrightness is called; the same holds for each tone getter below.
     */
    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSharpen() {
        return sharpen;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTintValue() {
        return tintValue;
    }

    public void setTintValue(float tintValue) {
        this.tintValue = tintValue;
    }

    public float getHighlightsValue() {
        return highlightsValue;
    }

    public void setHighlightsValue(float highlightsValue) {
        this.highlightsValue = highlightsValue;
    }

    public float getShadowsValue() {
        return shadowsValue;
    }

    public void setShadowsValue(float shadowsValue) {
        this.shadowsValue = shadowsValue;
    }

    public float getGraininess() {
        return graininess;
    }

    public void setGraininess(float graininess) {
        this.graininess = graininess;
    }

    public float getLightSensation() {
        return lightSensation;
    }

    public void setLightSensation(float lightSensation) {
        this.lightSensation = lightSensation;
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        // setVignette and setVignetteId are independent: setting one leaves the other unchanged.
        this.vignette = vignette;
    }

    public int getVignetteId() {
        return vignetteId;
    }

    public void setVignetteId(int vignetteId) {
        this.vignetteId = vignetteId;
    }
}
