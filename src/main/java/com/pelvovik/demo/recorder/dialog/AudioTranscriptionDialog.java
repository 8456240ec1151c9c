/*
 * A confirm dialog. Only the positive button calls the listener, and it always passes true.
 */
package com.pelvovik.demo.recorder.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelvovik.R;

/**
 * 转写: asks whether the recording's speech is to be written out as text.
 */
public class AudioTranscriptionDialog {

    public interface OnTranscriptionListener {
        void onSure(boolean sure);
    }

    public static void show(Activity activity, OnTranscriptionListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.vemultitrack_recorder_convert_convert)
                .setMessage(R.string.vemultitrack_recorder_convert_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, (dialog, which) -> listener.onSure(true))
                .show();
    }
}
