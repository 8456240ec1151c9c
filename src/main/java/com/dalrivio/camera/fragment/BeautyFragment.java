/*
 * Five seek bars from 0 to 100 edit beauty values that are kept as floats from 0 to 1. The three
 * skin bars write straight into LiveData of the activity-scoped CameraViewModel, so whatever
 * observes it applies them. The two face bars edit the BeautyFaceInfo the callback supplies,
 * switch the model's face points on or off and report the change. setCallback and setModel must be
 * called before the view is created: onCreateView reads the face from the callback, and the first
 * face change uses the model.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.BeautyModel;
import com.dalrivio.camera.model.bean.BeautyFaceInfo;
import com.dalrivio.camera.viewmodel.CameraViewModel;

/**
 * 美颜: skin smoothing, whitening and ruddiness (the recorder's skin beauty) and face shaping
 * (thin face, big eyes, which follow the detected face).
 */
public class BeautyFragment extends BaseFragment {
    private Callback mCallback;
    private BeautyModel mModel;

    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setModel(BeautyModel model) {
        mModel = model;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_beauty, container, false);
        // Scoped to the activity, so this is the same view model that the activity and the other
        // panels use.
        CameraViewModel viewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        bindSkin(R.id.sbBeauty, viewModel.getLiveBeauty());
        bindSkin(R.id.sbWhitening, viewModel.getLiveWhitening());
        bindSkin(R.id.sbRuddy, viewModel.getLiveRuddy());
        // Edited in place: onChange gets the callback's own object back, not a copy.
        BeautyFaceInfo face = mCallback.getFace();
        bind(R.id.sbFaceThin, face.faceThin, value -> {
            face.faceThin = value;
            onFace(face);
        });
        bind(R.id.sbBigEyes, face.bigEyes, value -> {
            face.bigEyes = value;
            onFace(face);
        });
        $(R.id.ivBeautySure).setOnClickListener(v -> mCallback.onSure());
        return mRoot;
    }

    private void onFace(BeautyFaceInfo face) {
        // Face points are needed only while thin face or big eyes is above 0; both at 0 turns them
        // off.
        mModel.enableFacePoint(face.faceThin > 0 || face.bigEyes > 0);
        mCallback.onChange(face);
    }

    private void bindSkin(int id, MutableLiveData<Float> value) {
        // The LiveData must already hold a value, since a null would fail unboxing to float.
        bind(id, value.getValue(), value::setValue);
    }

    private void bind(int id, float value, Change change) {
        SeekBar bar = $(id);
        bar.setMax(100);
        // For example, 0.35 shows as 35.
        bar.setProgress(Math.round(value * 100));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps the setProgress above from echoing back; a progress of
                // 60 becomes 0.6.
                if (fromUser) change.onChange(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private interface Change {
        void onChange(float value);
    }

    public interface Callback {
        void onSure();

        BeautyFaceInfo getFace();

        void onChange(BeautyFaceInfo face);
    }
}
