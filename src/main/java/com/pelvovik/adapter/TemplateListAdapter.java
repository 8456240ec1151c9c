/*
 * Lists templates by name and cover image, with repeat clicks enabled so the same item can be
 * opened again.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.template.TemplateShowInfo;

import java.util.List;

/**
 * 模板列表 (search results): cover and name of each template.
 */
public class TemplateListAdapter extends BaseDataAdapter<TemplateShowInfo> {

    public TemplateListAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
        setEnableRepeatClick(true);
    }

    @Override
    String getName(TemplateShowInfo item) {
        return item.getName();
    }

    @Override
    String getIcon(TemplateShowInfo item) {
        return item.getCover();
    }

    public List<TemplateShowInfo> getList() {
        // Returns the adapter's own list, not a copy, so any change made through it needs a notify
        // call to show.
        return mList;
    }
}
