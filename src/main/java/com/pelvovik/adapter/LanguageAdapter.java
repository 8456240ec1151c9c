/*
 * Lists dubbing languages by name only, with no icon, and builds its own Glide request manager
 * from the context.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.pelvovik.model.ISortApi;

/**
 * 配音语言
 */
public class LanguageAdapter extends BaseDataAdapter<ISortApi> {

    public LanguageAdapter(Context context) {
        super(context, com.bumptech.glide.Glide.with(context));
    }

    @Override
    String getName(ISortApi item) {
        return item.getName();
    }

    @Override
    String getIcon(ISortApi item) {
        return null;
    }
}
