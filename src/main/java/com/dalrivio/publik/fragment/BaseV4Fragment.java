/*
 * Page fragment base adding findViewById, which searches mRoot and so needs it set first.
 */
package com.dalrivio.publik.fragment;

import android.view.View;

/**
 * SDK页面的基础Fragment.
 */
public class BaseV4Fragment extends BaseFragment {

    protected <T extends View> T findViewById(int id) {
        return mRoot.findViewById(id);
    }
}
