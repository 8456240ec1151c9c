/*
 * Lists subtitle styles by their name and icon fields.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.StyleInfo;

/**
 * 字幕样式
 */
public class SubtitleAdapter extends BaseDataAdapter<StyleInfo> {

    public SubtitleAdapter(Context context, boolean isSubtitle, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(StyleInfo item) {
        return item.name;
    }

    @Override
    String getIcon(StyleInfo item) {
        return item.icon;
    }
}
