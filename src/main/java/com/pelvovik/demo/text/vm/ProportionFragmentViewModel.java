package com.pelvovik.demo.text.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * 画幅 of the text-animation video: the aspect chosen ("w:h").
 */
public class ProportionFragmentViewModel extends ViewModel {
    public static final String[] MODES = {"9:16", "1:1", "16:9", "4:3", "3:4"};
    private final MutableLiveData<String> mMode = new MutableLiveData<>();

    public MutableLiveData<String> getProportionMode() {
        return mMode;
    }

    /** The chosen aspect, width / height (9:16 until one is chosen). */
    public float getPreviewAsp() {
        String[] wh = (mMode.getValue() == null ? MODES[0] : mMode.getValue()).split(":");
        return Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
    }
}
