package com.pelvovik.demo.text.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * 背景 shared by the text-animation screen and its background panel: the picked video, and
 * whether it is shown behind the text (it is, unless switched off).
 */
public class CanvasFragmentViewModel extends ViewModel {
    public String mVideoPath;
    private final MutableLiveData<Boolean> mShowSrcVideo = new MutableLiveData<>();

    public MutableLiveData<Boolean> getMutableShowSrcVideoLiveData() {
        return mShowSrcVideo;
    }

    public boolean isShowSrcVideo() {
        return mVideoPath != null && !Boolean.FALSE.equals(mShowSrcVideo.getValue());
    }
}
