/*
 * A single-choice dialog for the playback speed. Picking an item reports its index and the
 * matching speed, then closes the dialog.
 */
package com.pelvovik.demo.recorder.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelvovik.R;

/**
 * 倍速: the playing speed (1x is the fourth).
 */
public class MultipleDialog {
    /**
     * Parallel to the string array of speeds: index 3 gives 1f and index 6 gives 2f.
     */
    private static final float[] SPEEDS = {0.25f, 0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    public interface OnSpeedListener {
        void onSpeed(int position, float speed);
    }

    public static void show(Activity activity, int position, OnSpeedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.vemultitrack_recorder_speed)
                .setSingleChoiceItems(R.array.vemultitrack_recorder_speeds, position, (dialog, which) -> {
                    listener.onSpeed(which, SPEEDS[which]);
                    dialog.dismiss();
                })
                .show();
    }
}
