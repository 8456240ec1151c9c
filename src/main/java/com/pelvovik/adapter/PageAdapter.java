/*
 * Lists the book's pages, each shown by the first media of its scene and labelled with a 1-based
 * page number.
 */
package com.pelvovik.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.PageInfo;

import java.util.ArrayList;

/**
 * 书页列表: a thumbnail of each page with its number; the checked one is the page being edited.
 */
public class PageAdapter extends BaseDataAdapter<PageInfo> {

    public PageAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
        // Repeat clicks are enabled, so tapping the page already checked still reaches the click
        // handling.
        setEnableRepeatClick(true);
    }

    @Override
    String getName(PageInfo item) {
        return null;
    }

    @Override
    String getIcon(PageInfo item) {
        // Cover is the path of the scene's first media; a page with no media gives null.
        return item.getScene().getAllMedia().isEmpty() ? null : item.getScene().getAllMedia().get(0).getMediaPath();
    }

    public void addDataList(ArrayList<PageInfo> list) {
        // Passes the current lastCheck, so the page being edited stays checked when the list is
        // reloaded.
        addAll(list, lastCheck);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // getName gives null, so the label is set here: position 0 shows page 1, position 1 shows
        // page 2.
        holder.name.setText(mContext.getString(R.string.vemultitrack_book_page, position + 1));
    }
}
