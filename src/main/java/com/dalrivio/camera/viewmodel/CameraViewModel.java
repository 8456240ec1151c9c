package com.dalrivio.camera.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.Music;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.model.AETemplateInfo;

import java.util.ArrayList;

/**
 * The camera screen's state, shared by the activity and its panels: filter, white balance, skin
 * beauty, aspect type, facing, zoom, the recorded segments, music and template.
 */
public class CameraViewModel extends ViewModel {
    private static final float MAX_ZOOM = 8f;
    private final MutableLiveData<VisualFilterConfig> mFilter = new MutableLiveData<>();
    private final MutableLiveData<Float> mFilterValue = new MutableLiveData<>(Float.NaN);
    private final MutableLiveData<String> mWhiteBalance = new MutableLiveData<>();
    private final MutableLiveData<Float> mBeauty = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> mWhitening = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> mRuddy = new MutableLiveData<>(0f);
    private final MutableLiveData<Integer> mAspType = new MutableLiveData<>(4);
    private final MutableLiveData<Boolean> mIsFront = new MutableLiveData<>(true);
    private final MutableLiveData<Float> mZoom = new MutableLiveData<>(1f);
    private final MutableLiveData<ArrayList<MediaObject>> mVideos = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Music> mMusic = new MutableLiveData<>();
    private final MutableLiveData<AETemplateInfo> mTemplate = new MutableLiveData<>(null);
    private final MutableLiveData<AETemplateInfo> mDelayTemplate = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mPreparedForDelay = new MutableLiveData<>(false);

    public MutableLiveData<VisualFilterConfig> getFilterLiveData() {
        return mFilter;
    }

    /** The lookup filter's strength; NaN = its own default. */
    public MutableLiveData<Float> getFilterValueLiveData() {
        return mFilterValue;
    }

    public MutableLiveData<String> getWhiteBalance() {
        return mWhiteBalance;
    }

    public MutableLiveData<Float> getLiveBeauty() {
        return mBeauty;
    }

    public MutableLiveData<Float> getLiveWhitening() {
        return mWhitening;
    }

    public MutableLiveData<Float> getLiveRuddy() {
        return mRuddy;
    }

    /** See Utils.getAsp. */
    public MutableLiveData<Integer> getRecordAspType() {
        return mAspType;
    }

    public MutableLiveData<Boolean> getIsFront() {
        return mIsFront;
    }

    public MutableLiveData<Float> getZoomValueLiveData() {
        return mZoom;
    }

    public MutableLiveData<ArrayList<MediaObject>> getRecordVideoList() {
        return mVideos;
    }

    public MutableLiveData<Music> getMusicMutableLiveData() {
        return mMusic;
    }

    /** Starts out set (to none), so the menu applies the no-template state at once. */
    public MutableLiveData<AETemplateInfo> getTemplateInfoMutableLiveData() {
        return mTemplate;
    }

    /** A template waiting for the recorder to be prepared. */
    public MutableLiveData<AETemplateInfo> getDelayAETemplate() {
        return mDelayTemplate;
    }

    public MutableLiveData<Boolean> getPreparedForDelay() {
        return mPreparedForDelay;
    }

    public MediaObject removeLast() {
        ArrayList<MediaObject> list = mVideos.getValue();
        return list.remove(list.size() - 1);
    }

    /** Zoom from 1x to 8x. */
    public void updateZoom(float value) {
        mZoom.setValue(Math.max(1f, Math.min(MAX_ZOOM, value)));
    }

    /** Sends the skin beauty again (after the recorder is prepared anew). */
    public void postBeauty() {
        mBeauty.postValue(mBeauty.getValue());
    }
}
