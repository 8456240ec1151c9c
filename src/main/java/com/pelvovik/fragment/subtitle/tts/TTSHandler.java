package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.pelvovik.R;
import com.pelvovik.model.tts.TTSItem;

/**
 * 配音: the voice panel of one speech service; its adjust panel sets the speed (0.5..2) and the
 * pitch (0..1) of the host's TTSItem.
 */
public abstract class TTSHandler {
    protected final Context mContext;
    protected final Callback mCallback;
    private SeekBar mSpeed, mPitch;

    public TTSHandler(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Binds the adjust panel's bars (sbSpeed, sbPitch) in root to the voice settings. Letting go of
     * a bar previews when preview is set, of the pitch bar always (a new pitch needs new speech).
     */
    protected void initAdjust(View root, boolean preview) {
        mSpeed = root.findViewById(R.id.sbSpeed);
        mPitch = root.findViewById(R.id.sbPitch);
        show();
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the moved bar's setting changes: the speed bar cannot show 1 exactly.
                if (fromUser) {
                    TTSItem item = mCallback.getTTSItem();
                    if (seekBar == mSpeed) {
                        item.setSpeed(0.5f + progress / 100f * 1.5f);
                    } else {
                        item.setPitch(progress / 100f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (preview || seekBar == mPitch) {
                    mCallback.preview();
                }
            }
        };
        mSpeed.setOnSeekBarChangeListener(listener);
        mPitch.setOnSeekBarChangeListener(listener);
    }

    private void show() {
        TTSItem item = mCallback.getTTSItem();
        mSpeed.setProgress(Math.round((item.getSpeed() - 0.5f) / 1.5f * 100));
        mPitch.setProgress(Math.round(item.getPitch() * 100));
    }

    /** Speed and pitch back to normal. */
    protected void reset() {
        TTSItem item = mCallback.getTTSItem();
        item.setSpeed(1f);
        item.setPitch(0.5f);
        if (mSpeed != null) {
            show();
        }
    }

    public abstract void release();
}
