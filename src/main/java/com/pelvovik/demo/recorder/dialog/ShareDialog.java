package com.pelvovik.demo.recorder.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelvovik.R;

/**
 * 分享: the text as a text or Word file, the sound, or a video of the sound.
 */
public class ShareDialog {

    public interface OnShareLinstener {
        void onExportText();

        void onExportWord();

        void onShareAudio();

        void onGenerateVideo();
    }

    public static void show(Activity activity, OnShareLinstener listener) {
        new AlertDialog.Builder(activity)
                .setItems(R.array.vemultitrack_recorder_shares, (dialog, which) -> {
                    if (which == 0) listener.onExportText();
                    else if (which == 1) listener.onExportWord();
                    else if (which == 2) listener.onShareAudio();
                    else listener.onGenerateVideo();
                })
                .show();
    }
}
