package com.pelvovik.fragment.edit;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelvovik.utils.Utils;

/**
 * 编辑面板的基础Fragment: the subclass inflates mRoot; onBackPressed answers 0 when the host may
 * close the panel, anything else when the panel handled the back press itself.
 */
public class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected View mRoot;
    protected Context mContext;
    /** Set by a host that hides the panel instead of removing it. */
    protected boolean mHideFragment;
    /** True while the panel is being used. */
    protected boolean isRunning;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }

    public <T extends View> T $(int id) {
        return mRoot.findViewById(id);
    }

    public int onBackPressed() {
        return 0;
    }

    public void onToast(String msg) {
        Utils.autoToastNormal(mContext, msg);
    }

    public void onToast(int msgId) {
        Utils.autoToastNormal(mContext, msgId);
    }
}
