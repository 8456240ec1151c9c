package com.dalrivio.publik.utils;

/**
 * What the tone panel reports for one clip, and the clip's values it edits.
 */
public interface IMediaFilter extends com.dalrivio.camera.utils.IMediaFilter {
    @Override
    IMediaParamImp getFilterConfig();
}
