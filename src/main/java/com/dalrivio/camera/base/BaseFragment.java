/*
 * Base for the camera panels, adding a short toast shown through the inherited mContext.
 */
package com.dalrivio.camera.base;

import android.widget.Toast;

/**
 * 相机面板的基础Fragment.
 */
public class BaseFragment extends com.dalrivio.publik.fragment.BaseFragment {

    protected void onToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
