/*
 * Holds the current value of each tone adjustment on a filter configuration screen and converts
 * between stored values and seek bar positions. mStatus selects the adjustment being edited:
 * setFeaturesValue writes a slider fraction into that field and returns its label resource, while
 * getUIVarValue and the per-adjustment *Value methods read fields back into the UI. Every value
 * starts as NaN, meaning untouched. onSaveConfig copies the values into an IMediaParamImp,
 * initValue loads them back, and resetImp restores NaN. onAutoSmoothScroll separately centers a
 * chosen title inside a horizontal scroll view.
 */
package com.dalrivio.camera.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.FilterConfigFragment;
import com.dalrivio.camera.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;

public class ToneUIHelper {

    /**
     * Scale used by getUIVarValue to turn a stored value into an integer for display: 0.5 becomes
     * 50, and -1 becomes -100.
     */
    private final int nUIMaxValue = 100;
    /**
     * NaN marks an adjustment the user has not touched. Most fields hold values in [-1, 1].
     * Sharpen, graininess and fade hold values in [0, 1], because setFeaturesValue stores their
     * slider fraction unchanged.
     */
    public float mBrightness = Float.NaN;
    public float mContrast = Float.NaN;
    public float mSaturation = Float.NaN;
    public float mSharpen = Float.NaN;
    public float mTemperature = Float.NaN;

    public float mVignette = Float.NaN;

    public float mTint = Float.NaN;
    public float mHighlight = Float.NaN;

    public float mShadow=Float.NaN;
    public float mGraininess=Float.NaN;
    public float mLightSensation=Float.NaN;
    public float mFade=Float.NaN;
    public float mExposure=Float.NaN;

    /**
     * Stays -1 while no vignette applies. fixVignette sets it to a fixed id once the vignette
     * value is non-zero.
     */
    public int vignetteId = -1;

    /**
     * Slider midpoint used as the default position for the centered adjustments. It stays 0 until
     * init runs, so init must be called before those *Value methods.
     */
    public int mDefaultValue;

    /**
     * Starts at reset, which none of the switch cases below handle. In that state getUIVarValue
     * returns 0 and setFeaturesValue stores nothing.
     */
    public FilterConfigFragment.MenuStatue mStatus = FilterConfigFragment.MenuStatue.reset;


    public void init(SeekBar seekBar){
        // With a max of 100 this gives 50, the position that corresponds to a stored value of 0
        // for the centered adjustments.
        mDefaultValue = seekBar.getMax()/2;
    }

    public int getUIVarValue() {
        return getUIVarValue(mStatus);
    }

    public int getUIVarValue(FilterConfigFragment.MenuStatue statue) {
        float s = 0;
        switch (statue) {
            case brightness:
                s = mBrightness;
                break;
            case contrast:
                s = mContrast;
                break;
            case saturation:
                s = mSaturation;
                break;
            case sharpen:
                s = mSharpen;
                break;
            case temperature:
                s = mTemperature;
                break;
            case vignette:
                s = mVignette;
                break;
            case tint:
                s=mTint;
                break;
            case highlight:
                s=mHighlight;
                break;
            case shadow:
                s=mShadow;
                break;
            case graininess:
                s=mGraininess;
                break;
            case lightSensation:
                s=mLightSensation;
                break;
            case fade:
                s=mFade;
                break;
            case exposure:
                s=mExposure;
            default:
                break;
        }

        // An unset field is NaN, and Java casts NaN to int as 0. An untouched adjustment therefore
        // reads as 0, the same as a neutral one. The cast truncates toward zero, so -0.555 becomes
        // -55.
        return (int) (s * nUIMaxValue);
    }


    /**
     * s is a slider fraction, and a fraction in [0, 1] maps each centered field onto [-1, 1]. For
     * example, s = 0.75 stores 0.5 and s = 0.5 stores 0. The returned value is the string resource
     * used as the label for the active adjustment.
     */
    public int setFeaturesValue(float s) {
        if (mStatus == FilterConfigFragment.MenuStatue.brightness) {
            mBrightness = s * 2 - 1;
            return R.string.filter_config_brightness;
        } else if (mStatus == FilterConfigFragment.MenuStatue.contrast) {
            mContrast = s * 2 - 1;
            return R.string.filter_config_contrast;
        } else if (mStatus == FilterConfigFragment.MenuStatue.saturation) {
            mSaturation = s * 2 - 1;
            return R.string.filter_config_saturation;
        } else if (mStatus == FilterConfigFragment.MenuStatue.sharpen) {
            // Sharpness is one-sided, so the fraction is stored as is: s = 0.3 stores 0.3.
            mSharpen = s;
            return R.string.filter_config_sharpness;
        } else if (mStatus == FilterConfigFragment.MenuStatue.temperature) {
            mTemperature = s * 2 - 1;
            return R.string.filter_config_temperature;
        } else if (mStatus == FilterConfigFragment.MenuStatue.tint) {
            mTint=s*2-1;
            return R.string.filter_config_tint;
        } else if (mStatus == FilterConfigFragment.MenuStatue.vignette) {
            // The vignette goes through fixVignette so that vignetteId stays consistent with the
            // new value.
            fixVignette(s);
            return R.string.filter_config_vignette;
        }else if(mStatus== FilterConfigFragment.MenuStatue.highlight){
            mHighlight=s*2-1;
            return R.string.filter_config_highlight;
        }else if(mStatus== FilterConfigFragment.MenuStatue.shadow){
            mShadow=s*2-1;
            return R.string.text_style_shadow;
        }else if(mStatus== FilterConfigFragment.MenuStatue.graininess){
            mGraininess=s;
            return R.string.filter_config_graininess;
        }else if(mStatus== FilterConfigFragment.MenuStatue.lightSensation){
            mLightSensation=s*2-1;
            return R.string.filter_config_light_sensation;
        }else if(mStatus== FilterConfigFragment.MenuStatue.fade){
            mFade=s;
            return R.string.filter_config_fade;
        }else if(mStatus== FilterConfigFragment.MenuStatue.exposure){
            mExposure=s*2-1;
            return R.string.filter_config_exposure;
        }
        // When no case matches, for example while mStatus is reset, nothing is written and the
        // brightness label is returned.
        return R.string.filter_config_brightness;
    }


    private void fixVignette(float s) {
        mVignette = s * 2 - 1;
        // Only an exact 0, which comes from s = 0.5, clears the id. Any other fraction, however
        // close to the middle, keeps the vignette active.
        if (mVignette != 0) {
            vignetteId = 65553;
        } else {
            vignetteId = -1;
        }
    }


    /**
     * 渐隐
     */
    public void fadeValue(ExtFilterSeekBar seekBar){
        // One-sided bar, so the default position is the left end. An unset mFade makes max * NaN
        // equal NaN, which casts to progress 0. An unset fade therefore shows at the left end and
        // is not flagged as changed by hand.
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(mFade));
        seekBar.setProgress((int) (seekBar.getMax() * mFade));
    }

    /**
     * 曝光
     */
    public void exposureValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Inverse of s * 2 - 1 in setFeaturesValue, scaled to the bar. With a max of 100, an
        // exposure of 0.5 gives 100 * 1.5 / 2 = 75, and -1 gives 0.
        float f = (float) seekBar.getMax() * (mExposure - -1) / 2f;
        // An unset value makes f NaN. The bar is then centered and marked as not changed by hand,
        // instead of taking the progress 0 that a NaN cast would give.
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 光感
     */
    public void lightSensationValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Same mapping as exposure: a stored 0 lands on max / 2.
        float f = (float) seekBar.getMax() * (mLightSensation - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 颗粒
     */
    public void graininessValue(ExtFilterSeekBar seekBar){
        // Same NaN handling as fade: an unset graininess gives progress 0, the default position.
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(mGraininess));
        seekBar.setProgress((int) (seekBar.getMax() * mGraininess));
    }

    /**
     * 亮区
     */
    public void highlightValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Highlight uses the centered [-1, 1] to [0, max] mapping, so -0.2 on a bar with max 100
        // gives (int) 40.0 = 40.
        float f = (float) seekBar.getMax() * (mHighlight - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 暗区
     */
    public void shadowValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Same centered mapping as highlight. NaN falls back to the midpoint.
        float f = (float) seekBar.getMax() * (mShadow - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 暗角
     */
    public void vignetteValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Progress reflects the stored vignette value only. vignetteId is not touched here.
        float f = (float) seekBar.getMax() * (mVignette - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 调色
     */
    public void tintValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Tint follows the centered mapping. An unset tint shows at the midpoint and is not
        // flagged as changed by hand.
        float f = (float) seekBar.getMax() * (mTint - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 色温
     */
    public void temperatureValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Temperature follows the same centered mapping and midpoint fallback.
        float f = (float) seekBar.getMax() * (mTemperature - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 锐化
     */
    public void sharpenValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(0);
        // Sharpness is one-sided. An unset value gives progress 0, matching the default of 0 set
        // just above.
        seekBar.setChangedByHand(!Float.isNaN(mSharpen));
        seekBar.setProgress((int) (seekBar.getMax() * mSharpen));
    }

    /**
     * 饱和度
     */
    public void saturationValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Saturation follows the same centered mapping and midpoint fallback.
        float f = (float) seekBar.getMax() * (mSaturation - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 对比度
     */
    public void contrastValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Contrast follows the same centered mapping. For example, 1.0 on a bar with max 100 gives
        // 100.
        float f = (float) seekBar.getMax() * (mContrast - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * 亮度
     */
    public void brightnessValue(ExtFilterSeekBar seekBar){
        seekBar.setDefaultValue(mDefaultValue);
        // Brightness follows the same centered mapping. A stored -1 gives progress 0.
        float f = (float) seekBar.getMax() * (mBrightness - -1) / 2f;
        if (Float.isNaN(f)) {
            f = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        }else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) f);
    }

    /**
     * Writes every field, NaN included, so an untouched setting also stays unset in
     * paramImp. A null paramImp is ignored.
     */
    public void onSaveConfig(IMediaParamImp paramImp) {
        // vignetteId is saved alongside mVignette so that a reader of paramImp receives both
        // without recomputing the id.
        if (paramImp != null) {
            paramImp.setBrightness(mBrightness);
            paramImp.setContrast(mContrast);
            paramImp.setSaturation(mSaturation);
            paramImp.setSharpen(mSharpen);
            paramImp.setTemperature(mTemperature);
            paramImp.setTintValue(mTint);
            paramImp.setHighlightsValue(mHighlight);
            paramImp.setShadowsValue(mShadow);
            paramImp.setGraininess(mGraininess);
            paramImp.setLightSensation(mLightSensation);
            paramImp.setFade(mFade);
            paramImp.setVignette(mVignette);
            paramImp.setVignetteId(vignetteId);
            paramImp.setExposure(mExposure);
        }
    }

    /**
     * Loads vignetteId directly rather than recomputing it through fixVignette. A null
     * paramImp leaves the current values as they are.
     */
    public void initValue(IMediaParamImp paramImp) {
        // Each field is overwritten from paramImp, including values that paramImp returns as NaN,
        // so previously set values are not merged in.
        if (paramImp != null) {
            mBrightness = paramImp.getBrightness();
            mContrast = paramImp.getContrast();
            mSaturation = paramImp.getSaturation();
            mSharpen = paramImp.getSharpen();
            mTemperature = paramImp.getTemperature();
            mVignette = paramImp.getVignette();
            mTint=paramImp.getTintValue();
            mHighlight=paramImp.getHighlightsValue();
            mShadow=paramImp.getShadowsValue();
            mGraininess=paramImp.getGraininess();
            mLightSensation=paramImp.getLightSensation();
            mFade=paramImp.getFade();
            mExposure=paramImp.getExposure();
            vignetteId = paramImp.getVignetteId();

        }
    }

    /**
     * Restores the untouched state of every adjustment. mStatus and mDefaultValue are left as they
     * are.
     */
    public void resetImp() {
        mBrightness = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mSharpen = Float.NaN;
        mVignette = Float.NaN;
        mTemperature = Float.NaN;

        mTint = Float.NaN;
        mHighlight = Float.NaN;
        mShadow=Float.NaN;
        mGraininess=Float.NaN;
        mLightSensation=Float.NaN;
        mFade=Float.NaN;
        mExposure=Float.NaN;
        vignetteId = -1;
    }
    /***
     * scroll so that the target fx ui is in the center of its parent's visible area.
     *
     * @param titleView view for fx title
     * @param scrollBar horizontal scroll view for fx
     */
    public void onAutoSmoothScroll(View titleView, HorizontalScrollView scrollBar){
        // getGlobalVisibleRect fills only the on-screen part of the view, so a partly clipped
        // title is centered by its visible portion.
        Rect rectTitle = new Rect();
        titleView.getGlobalVisibleRect(rectTitle);
        Rect mRect = new Rect();
        // The cast requires the title's parent to be a ViewGroup.
        ViewGroup viewGroup = (ViewGroup) titleView.getParent();
        viewGroup.getGlobalVisibleRect(mRect);
        int parentCenter = mRect.left + (mRect.right - mRect.left) / 2;
        int itemCenter = rectTitle.left + (rectTitle.right - rectTitle.left) / 2;
        // Example: a parent center at 540 and an item center at 700 give dectX = -160. Scrolling
        // by +160 moves the content left, so the item's center lands at 540.
        int dectX = parentCenter - itemCenter;
        scrollBar.smoothScrollBy(-dectX, 0);
    }
}
