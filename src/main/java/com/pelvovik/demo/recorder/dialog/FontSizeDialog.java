/*
 * A single-choice dialog for the text size. Picking an item reports its index and the matching
 * size, then closes the dialog.
 */
package com.pelvovik.demo.recorder.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelvovik.R;

/**
 * 字号: the text's size, one of four.
 */
public class FontSizeDialog {
    /**
     * Indexed by the position of the item in the string array, so both must have the same order
     * and length. For example, item 2 gives 20.
     */
    private static final float[] SIZES = {14, 16, 20, 24};

    public interface OnFontSizeListener {
        void onFontSize(int position, float size);
    }

    public static void show(Activity activity, int position, OnFontSizeListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.vemultitrack_recorder_font_size)
                .setSingleChoiceItems(R.array.vemultitrack_recorder_font_sizes, position, (dialog, which) -> {
                    listener.onFontSize(which, SIZES[which]);
                    dialog.dismiss();
                })
                .show();
    }
}
