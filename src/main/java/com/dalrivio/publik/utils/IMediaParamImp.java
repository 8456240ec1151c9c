package com.dalrivio.publik.utils;

/**
 * 调色参数 of one clip (the camera's tone values, kept in the clip's VideoOb).
 */
public class IMediaParamImp extends com.dalrivio.camera.utils.IMediaParamImp {

    @Override
    public IMediaParamImp copy() {
        return (IMediaParamImp) super.copy();
    }
}
