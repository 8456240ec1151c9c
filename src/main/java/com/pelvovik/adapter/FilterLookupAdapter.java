/*
 * Lists filters by name and cover image, with the name label's background tinted by a colour that
 * can be set at runtime.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.model.WebFilterInfo;

/**
 * 滤镜
 */
public class FilterLookupAdapter extends BaseDataAdapter<WebFilterInfo> {

    public FilterLookupAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(WebFilterInfo item) {
        return item.getName();
    }

    @Override
    String getIcon(WebFilterInfo item) {
        return item.getCover();
    }

    /**
     * Starts at 0, which as an ARGB colour is fully transparent.
     */
    private int mTvBackColor;

    /** The tint under the names. */
    public void setTvBackColor(int color) {
        mTvBackColor = color;
        // A full refresh, so rows already on screen repaint with the new tint and not only rows
        // bound later.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base bind, so this colour is the label's final background.
        holder.name.setBackgroundColor(mTvBackColor);
    }
}
