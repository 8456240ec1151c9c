/*
 * Book page styles listed by name and picture file.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.ImageBean;
import java.util.ArrayList;

/**
 * 书页样式
 */
public class BooksStyleAdapter extends BaseDataAdapter<ImageBean> {

    public BooksStyleAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(ImageBean item) {
        return item.getName();
    }

    @Override
    String getIcon(ImageBean item) {
        // The file also serves as the lookup key, since getKey is not overridden here.
        return item.getFile();
    }
}
