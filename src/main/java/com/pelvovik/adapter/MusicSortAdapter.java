/*
 * Lists music categories by name and icon; the constructor takes the request manager before the
 * context, the reverse of most adapters here.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.ISortApi;

/**
 * 音乐分类
 */
public class MusicSortAdapter extends BaseDataAdapter<ISortApi> {

    public MusicSortAdapter(RequestManager requestManager, Context context) {
        super(context, requestManager);
    }

    @Override
    String getName(ISortApi item) {
        return item.getName();
    }

    @Override
    String getIcon(ISortApi item) {
        return item.getIcon();
    }
}
