package com.pelvovik.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * 配音超长: the dubbing is longer than the page; keep it (the page grows) or clip it.
 */
public class AudioToastDiaog extends SimpleDialog {

    public interface OnButtonClickChangeListener {
        void onClickSure();

        void onClipAudio();
    }

    private OnButtonClickChangeListener mListener;
    private final TextView mMessage;

    public AudioToastDiaog(Context context) {
        super(context);
        mMessage = text(context.getString(R.string.vemultitrack_book_audio_long));
        button(R.string.vemultitrack_book_audio_clip, v -> {
            dismiss();
            mListener.onClipAudio();
        });
        button(R.string.vemultitrack_book_audio_keep, v -> mListener.onClickSure());
    }

    public void setOnButtonClickChangeListenr(OnButtonClickChangeListener listener) {
        mListener = listener;
    }

    /** The dubbing is too long to keep: say so. */
    public void setWarning() {
        mMessage.setText(R.string.vemultitrack_book_audio_too_long);
    }
}
