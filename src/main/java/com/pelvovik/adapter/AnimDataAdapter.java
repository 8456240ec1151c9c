/*
 * Animation list items with name and icon, found by their path; a finished fetch marks its item
 * and stores its length.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.AnimInfo;

import java.util.ArrayList;

/**
 * 动画
 */
public class AnimDataAdapter extends BaseDataAdapter<AnimInfo> {

    public AnimDataAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(AnimInfo item) {
        return item.getName();
    }

    @Override
    String getIcon(AnimInfo item) {
        return item.getIcon();
    }

    @Override
    String getKey(AnimInfo item) {
        // getPosition matches animations by path, which is how updateItem finds them.
        return item.getPath();
    }

    public void addStyles(ArrayList<AnimInfo> list) {
        // Replaces the whole list with no item checked.
        addAll(list, -1);
    }

    /** The animation of path was fetched (down: 1) with its length (ms). */
    public void updateItem(String path, int down, boolean korx, boolean kori, int length) {
        // An unknown path changes nothing.
        int position = getPosition(path);
        if (position >= 0) {
            AnimInfo info = mList.get(position);
            info.setDownloaded(down == 1);
            // Length arrives in milliseconds and is stored in seconds: 2500 becomes 2.5; 0 or less
            // keeps the old duration.
            if (length > 0) {
                info.setAnimDuration(length / 1000f);
            }
            notifyItemChanged(position);
        }
    }
}
