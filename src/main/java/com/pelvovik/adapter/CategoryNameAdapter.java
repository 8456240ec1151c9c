/*
 * Category items shown with icon and name, found by their file.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;

/**
 * 分类素材 with names
 */
public class CategoryNameAdapter extends BaseDataAdapter<ICategoryApi> {

    public CategoryNameAdapter(Context context, CategoryConfig config, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(ICategoryApi item) {
        // The row's caption.
        return item.getName();
    }

    @Override
    String getIcon(ICategoryApi item) {
        return item.getIcon();
    }

    @Override
    String getKey(ICategoryApi item) {
        // The file, not the icon, is the lookup key, so items sharing an icon stay apart.
        return item.getFile();
    }
}
