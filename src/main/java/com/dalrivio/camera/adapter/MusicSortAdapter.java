/*
 * Category grid for online music; it is SortAdapter, with the arguments passed on in SortAdapter's
 * order.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;

/**
 * 在线配乐分类 grid.
 */
public class MusicSortAdapter extends SortAdapter {

    public MusicSortAdapter(RequestManager requestManager, Context context) {
        super(context, requestManager);
    }
}
