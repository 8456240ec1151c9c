/*
 * Shows one tone slider under a horizontal row of tone buttons built from MenuStatue, and writes
 * each user move into the IMediaFilter's config through ToneUIHelper. setIMediaFilter has to be
 * called before onCreateView, which reads the filter's config to fill the helper and then selects
 * brightness. setOld has to be called before a reset, because a reset reloads the helper from
 * those values. select is the one switch point: it records the current tone in the helper, loads
 * that tone's value onto the slider and marks the matching button. The reset entry never becomes
 * the current tone; picking it reloads the old values and lands on brightness.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.helper.ToneUIHelper;
import com.dalrivio.camera.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaFilter;
import com.dalrivio.camera.utils.IMediaParamImp;

/**
 * 调节: one tone at a time on the slider (brightness, contrast, ... exposure); each move is
 * written to the IMediaFilter's values and reported. Reset goes back to the values given by setOld.
 */
public class FilterConfigFragment extends BaseFragment {
    /**
     * The order of the constants is the order of the buttons in the row, with reset first; label
     * is the string resource shown on the button and in the tone name.
     */
    public enum MenuStatue {
        reset(R.string.filter_config_reset), brightness(R.string.filter_config_brightness),
        contrast(R.string.filter_config_contrast), saturation(R.string.filter_config_saturation),
        sharpen(R.string.filter_config_sharpness), temperature(R.string.filter_config_temperature),
        vignette(R.string.filter_config_vignette), tint(R.string.filter_config_tint),
        highlight(R.string.filter_config_highlight), shadow(R.string.text_style_shadow),
        graininess(R.string.filter_config_graininess), lightSensation(R.string.filter_config_light_sensation),
        fade(R.string.filter_config_fade), exposure(R.string.filter_config_exposure);

        final int label;

        MenuStatue(int label) {
            this.label = label;
        }
    }

    /**
     * Holds the current tone (mStatus) and the working values; the slider listener, select and
     * setReset all share it.
     */
    private final ToneUIHelper mHelper = new ToneUIHelper();
    /**
     * The values a reset returns to; null until setOld is called.
     */
    private IMediaParamImp mOld;
    private IMediaFilter mIMediaFilter;
    private ExtFilterSeekBar mSeekBar;
    private TextView mToneName;

    public static FilterConfigFragment newInstance() {
        return new FilterConfigFragment();
    }

    public void setOld(IMediaParamImp old) {
        mOld = old;
    }

    public void setIMediaFilter(IMediaFilter filter) {
        mIMediaFilter = filter;
        // Before the view exists there is no slider to update, and onCreateView reads the filter's
        // config itself later.
        if (mSeekBar != null) {
            mHelper.initValue(filter.getFilterConfig());
            // reset is swapped for brightness so that re-selecting after new values are loaded
            // does not run a reset over them.
            select(mHelper.mStatus == MenuStatue.reset ? MenuStatue.brightness : mHelper.mStatus);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_filter_config, container, false);
        mSeekBar = $(R.id.sbTone);
        mToneName = $(R.id.tvToneName);
        // With a max of 100, progress becomes a value as progress / 100, e.g. 37 gives 0.37.
        mSeekBar.setMax(100);
        mHelper.init(mSeekBar);
        LinearLayout tones = $(R.id.llTone);
        HorizontalScrollView scroll = $(R.id.hsvTone);
        for (MenuStatue statue : MenuStatue.values()) {
            TextView item = (TextView) inflater.inflate(R.layout.vecamera_item_tone, tones, false);
            item.setText(statue.label);
            // The tag carries the tone so that select can find this button by identity and mark
            // it.
            item.setTag(statue);
            item.setOnClickListener(v -> {
                select(statue);
                mHelper.onAutoSmoothScroll(v, scroll);
            });
            tones.addView(item);
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves count: progress the helper sets while loading a tone's value
                // onto the slider is ignored, and so are moves while reset is the status.
                if (!fromUser || mHelper.mStatus == MenuStatue.reset) return;
                float value = progress / (float) seekBar.getMax();
                // The tone name shows whatever text the helper returns for the new value.
                mToneName.setText(mHelper.setFeaturesValue(value));
                mSeekBar.setChangedByHand(true);
                // The helper's values are saved into the filter's config first, and only then is
                // the filter told of the new progress.
                mHelper.onSaveConfig(mIMediaFilter.getFilterConfig());
                mIMediaFilter.onProgressChanged(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The start value goes to the filter as a fraction with the slider's id, e.g.
                // progress 50 of 100 as 0.5.
                mIMediaFilter.onStartTrackingTouch(seekBar.getId(), seekBar.getProgress() / (float) seekBar.getMax());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIMediaFilter.onStopTrackingTouch();
            }
        });
        // mIMediaFilter must already be set here; with a null filter this line throws.
        mHelper.initValue(mIMediaFilter.getFilterConfig());
        select(MenuStatue.brightness);
        return mRoot;
    }

    /** Back to the values given by setOld. */
    public void setReset() {
        // The helper's values are cleared before the old ones are loaded, then saved into the
        // filter's config; onStopTrackingTouch then tells the filter the change is done, as a
        // slider release would.
        mHelper.resetImp();
        mHelper.initValue(mOld);
        mHelper.onSaveConfig(mIMediaFilter.getFilterConfig());
        mIMediaFilter.onStopTrackingTouch();
        // Selecting brightness rather than reset keeps select from calling back into setReset.
        select(MenuStatue.brightness);
    }

    private void select(MenuStatue statue) {
        // The reset entry is an action, not a tone; setReset ends by selecting brightness, so this
        // recursion stops after one step.
        if (statue == MenuStatue.reset) {
            setReset();
            return;
        }
        mHelper.mStatus = statue;
        mToneName.setText(statue.label);
        // Each tone has its own helper method that puts its stored value on the slider; the
        // default branch is reached only for exposure, since reset returned above.
        switch (statue) {
            case brightness: mHelper.brightnessValue(mSeekBar); break;
            case contrast: mHelper.contrastValue(mSeekBar); break;
            case saturation: mHelper.saturationValue(mSeekBar); break;
            case sharpen: mHelper.sharpenValue(mSeekBar); break;
            case temperature: mHelper.temperatureValue(mSeekBar); break;
            case vignette: mHelper.vignetteValue(mSeekBar); break;
            case tint: mHelper.tintValue(mSeekBar); break;
            case highlight: mHelper.highlightValue(mSeekBar); break;
            case shadow: mHelper.shadowValue(mSeekBar); break;
            case graininess: mHelper.graininessValue(mSeekBar); break;
            case lightSensation: mHelper.lightSensationValue(mSeekBar); break;
            case fade: mHelper.fadeValue(mSeekBar); break;
            default: mHelper.exposureValue(mSeekBar); break;
        }
        LinearLayout tones = $(R.id.llTone);
        // Only the button whose tag is the new tone is selected; every other button is cleared.
        for (int i = 0; i < tones.getChildCount(); i++) {
            tones.getChildAt(i).setSelected(tones.getChildAt(i).getTag() == statue);
        }
    }
}
