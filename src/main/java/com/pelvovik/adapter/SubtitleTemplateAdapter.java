/*
 * Lists text templates; the row label is the template's text and there is no icon.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.WordTemplateInfo;

/**
 * 文字模板
 */
public class SubtitleTemplateAdapter extends BaseDataAdapter<WordTemplateInfo> {

    public SubtitleTemplateAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(WordTemplateInfo item) {
        return item.getText();
    }

    @Override
    String getIcon(WordTemplateInfo item) {
        return null;
    }
}
