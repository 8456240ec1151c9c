/*
 * Shows a time label, a CropMusicView and cancel and sure buttons in the SimpleDialog layout. Lift
 * events from the crop view go straight to the UpListener given to the constructor. The buttons
 * dismiss the dialog and then call the button listener.
 */
package com.pelvovik.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.CropMusicView;

import java.util.Locale;

/**
 * 裁剪配音: choose the part of the dubbing to keep (CropMusicView); min is the shortest part
 * (seconds).
 */
public class ClipMusicDialog extends SimpleDialog {
    /**
     * Public and static, so one value is shared by every instance, and setMin changes it for all
     * of them.
     */
    public static float min = 3f;

    public interface OnButtonClickChangeListener {
        void onClickSure();

        void onClose();
    }

    private OnButtonClickChangeListener mListener;
    private final TextView mTime;
    private final CropMusicView mCropView;
    private float mMax;

    public ClipMusicDialog(Context context, CropMusicView.UpListener upListener) {
        super(context);
        mTime = text("");
        mCropView = new CropMusicView(context, null);
        mCropView.setUpListener(upListener);
        mContent.addView(mCropView);
        button(R.string.vemultitrack_cancel, v -> {
            dismiss();
            mListener.onClose();
        });
        button(R.string.vemultitrack_sure, v -> {
            dismiss();
            mListener.onClickSure();
        });
    }

    public static void setMin(float seconds) {
        min = seconds;
    }

    /** Length of the whole dubbing (seconds). */
    public void setMax(float max) {
        mMax = max;
    }

    /** Length of the part kept (seconds). */
    public void setMusicTime(float seconds) {
        // Prints the stored mMax, so setMax must come first; for example, 12.34 with a max of 30
        // reads "12.3s / 30.0s", and Locale.CHINA keeps a dot as the decimal point.
        mTime.setText(String.format(Locale.CHINA, "%.1fs / %.1fs", seconds, mMax));
    }

    public CropMusicView getCropView() {
        return mCropView;
    }

    public void setOnButtonClickChangeListener(OnButtonClickChangeListener listener) {
        mListener = listener;
    }
}
