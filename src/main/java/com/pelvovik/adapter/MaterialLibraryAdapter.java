/*
 * Lists material-library clips by name and cover image.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.MaterialLibrary;

import java.util.ArrayList;

/**
 * 素材库 clips
 */
public class MaterialLibraryAdapter extends BaseDataAdapter<MaterialLibrary> {

    public MaterialLibraryAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(MaterialLibrary item) {
        return item.getName();
    }

    @Override
    String getIcon(MaterialLibrary item) {
        return item.getCover();
    }

    public void addAll(ArrayList<MaterialLibrary> list) {
        // Passes -1 as the checked position, the value used in these adapters for no check.
        addAll(list, -1);
    }
}
