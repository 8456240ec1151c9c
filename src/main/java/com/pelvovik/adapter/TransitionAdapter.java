/*
 * Lists transitions by name and icon.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.TransitionInfo;

import java.util.ArrayList;

/**
 * 转场
 */
public class TransitionAdapter extends BaseDataAdapter<TransitionInfo> {

    public TransitionAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(TransitionInfo item) {
        return item.getName();
    }

    @Override
    String getIcon(TransitionInfo item) {
        return item.getIcon();
    }

    public void addData(ArrayList<TransitionInfo> list, int checked) {
        // The checked position is passed straight to the base addAll.
        addAll(list, checked);
    }
}
