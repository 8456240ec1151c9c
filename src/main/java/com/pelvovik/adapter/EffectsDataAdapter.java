/*
 * Lists effects by the name and icon of each EffectFilterInfo. A tap first runs the base click
 * handling, then gives the callback the position and the item's name as the category.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.bumptech.glide.RequestManager;
import com.pelvovik.model.EffectFilterInfo;

/**
 * 特效; a tap tells the callback the item and its name.
 */
public class EffectsDataAdapter extends BaseDataAdapter<EffectFilterInfo> {

    public interface OnCallBack {
        VirtualVideoView getPlayer();

        VirtualVideo getThumbVirtualVideo();

        void onItemClick(int position, String category);
    }

    private OnCallBack mCallBack;

    public EffectsDataAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    public void setCallback(OnCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    String getName(EffectFilterInfo item) {
        return item.getName();
    }

    @Override
    String getIcon(EffectFilterInfo item) {
        return item.getIcon();
    }

    @Override
    void onClick(int position) {
        super.onClick(position);
        // The callback is optional, and a negative position is never passed on, so mList.get is
        // not called with it.
        if (mCallBack != null && position >= 0) {
            mCallBack.onItemClick(position, mList.get(position).getName());
        }
    }
}
