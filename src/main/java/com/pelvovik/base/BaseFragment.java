package com.pelvovik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment with its layout: inflates getLayoutId() into mRoot, then lets the subclass bind it
 * in initView. It is an edit panel, so an editor can show it like its other panels.
 */
public abstract class BaseFragment extends com.pelvovik.fragment.edit.BaseFragment {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(getLayoutId(), container, false);
        initView(mRoot);
        return mRoot;
    }
}
