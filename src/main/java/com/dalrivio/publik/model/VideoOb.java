/*
 * Per-clip editing record holding the media object and its tone values, which stay null until
 * setMediaParamImp.
 */
package com.dalrivio.publik.model;

import com.alvaza.models.MediaObject;
import com.dalrivio.publik.utils.IMediaParamImp;

/**
 * 片段的编辑信息, kept as the clip's tag: its tone values.
 */
public class VideoOb {
    private final MediaObject mMediaObject;
    private IMediaParamImp mMediaParamImp;

    public VideoOb(MediaObject mediaObject) {
        mMediaObject = mediaObject;
    }

    public IMediaParamImp getMediaParamImp() {
        return mMediaParamImp;
    }

    /**
     * Stores the given object itself, so later changes to it show here.
     */
    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        mMediaParamImp = mediaParamImp;
    }
}
