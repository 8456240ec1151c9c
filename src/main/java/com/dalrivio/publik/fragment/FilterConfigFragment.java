package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dalrivio.camera.R;

/**
 * 调节 for one clip: the camera's tone panel with a confirming button that hands the values on.
 */
public class FilterConfigFragment extends com.dalrivio.camera.fragment.FilterConfigFragment {
    private OnBackOrSureListener mListener;

    public static FilterConfigFragment newInstance(boolean showSure) {
        return new FilterConfigFragment();
    }

    /** One clip only: the values are not offered to the other clips. */
    public void setEnableApplyToAll(boolean enable) {
    }

    public void setListener(OnBackOrSureListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View sure = $(R.id.ivToneSure);
        sure.setVisibility(View.VISIBLE);
        sure.setOnClickListener(v -> {
            if (mListener != null) mListener.onSure();
        });
        return root;
    }

    public interface OnBackOrSureListener {
        void onSure();

        void onCancel();
    }
}
