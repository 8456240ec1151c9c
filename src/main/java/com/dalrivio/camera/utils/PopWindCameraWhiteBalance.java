/*
 * Lets the user pick a white balance mode from a list under an anchor, and writes the chosen mode
 * string into the view model, marking the current one.
 */
package com.dalrivio.camera.utils;

import android.app.Activity;
import android.view.View;

import com.dalrivio.camera.R;
import com.dalrivio.camera.viewmodel.CameraViewModel;

/**
 * 白平衡 popup: auto or a light (the camera's white balance modes).
 */
public class PopWindCameraWhiteBalance {
    private static final String[] MODES = {"auto", "incandescent", "fluorescent", "daylight", "cloudy-daylight"};

    public void show(Activity activity, View anchor, CameraViewModel viewModel) {
        String[] labels = activity.getResources().getStringArray(R.array.vecamera_white_balance);
        // An unset mode marks "auto"; the labels array must list the modes in the order of MODES.
        PopWindCameraProportion.showOptions(activity, anchor, labels, viewModel.getWhiteBalance().getValue() == null ? MODES[0] : viewModel.getWhiteBalance().getValue(),
                index -> viewModel.getWhiteBalance().setValue(MODES[index]), MODES);
    }
}
