package com.dalrivio.publik.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * SDK面板的基础Fragment: the subclass inflates mRoot itself and looks views up with $; child
 * panels are swapped in with changeFragment2.
 */
public class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected View mRoot;
    protected Context mContext;
    protected String mPageName;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public <T extends View> T $(int id) {
        return mRoot.findViewById(id);
    }

    /** Shows fragment in the container id of this panel, in place of the child shown there. */
    protected void changeFragment2(int id, Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(id, fragment).commitAllowingStateLoss();
    }

    /** 0 lets the host go on with its own back handling. */
    public int onBackPressed() {
        return 0;
    }
}
