package com.dalrivio.publik.fragment;

/**
 * 滤镜 for one clip: the camera's lookup list of the catalogue at the filter url.
 */
public class FilterFragmentLookup extends com.dalrivio.camera.fragment.FilterFragmentLookup {

    public static FilterFragmentLookup newInstance(String filterUrl, boolean isLookup) {
        return new FilterFragmentLookup();
    }
}
