/*
 * Wraps the camera's tone panel so a host can show or hide the confirm button through a fragment
 * argument, and learn of a confirm through OnBackOrSureListener. newInstance stores the flag,
 * onCreateView reads it once the parent view is built, and a tap calls whatever listener is set at
 * that moment.
 */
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
    private static final String ARG_SHOW_SURE = "filter_config_show_sure";
    private OnBackOrSureListener mListener;

    public static FilterConfigFragment newInstance(boolean showSure) {
        FilterConfigFragment fragment = new FilterConfigFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_SURE, showSure);
        fragment.setArguments(args);
        return fragment;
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
        // With no arguments the button shows, and a missing key also defaults to shown.
        boolean showSure = getArguments() == null || getArguments().getBoolean(ARG_SHOW_SURE, true);
        sure.setVisibility(showSure ? View.VISIBLE : View.GONE);
        sure.setEnabled(showSure);
        // The listener is read at tap time, so setListener may be called after the view exists;
        // with none set, the tap does nothing.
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
