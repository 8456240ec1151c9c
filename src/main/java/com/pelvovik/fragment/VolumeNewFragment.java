/*
 * Shows a 0..100 seek bar for the mix factor of one MediaObject, taken from a scene's first media
 * or from a collage. setScene and setCollageInfo may run before or after onCreateView: setMedia
 * moves the bar only if the bar exists, and onCreateView reads mMedia if one was set earlier.
 * Touching the bar first pauses through onPause, and only drags by the user call applyAll. The
 * fragment itself never writes the mix factor back to the media.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.CollageInfo;

/**
 * 音量: the level (0..100) of a page's media or of a collage; each change is applied at once.
 */
public class VolumeNewFragment extends BaseFragment {

    public interface OnVolumeListener {
        void onPause();

        void onSure();

        void applyAll(int progress);
    }

    private OnVolumeListener mListener;
    private MediaObject mMedia;
    private SeekBar mBar;

    public static VolumeNewFragment newInstance() {
        return new VolumeNewFragment();
    }

    public void setListener(OnVolumeListener listener) {
        mListener = listener;
    }

    public void setScene(Scene scene) {
        // Only index 0 of getAllMedia is used, so the bar reflects the scene's first media.
        setMedia(scene.getAllMedia().get(0));
    }

    public void setCollageInfo(CollageInfo info) {
        setMedia(info.getMediaObject());
    }

    private void setMedia(MediaObject media) {
        mMedia = media;
        if (mBar != null) {
            mBar.setProgress(media.getMixFactor());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_fragment_volume, container, false);
        mBar = $(R.id.sb_volume);
        TextView value = $(R.id.tv_volume);
        mBar.setMax(100);
        mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(progress + "%");
                // Calls to setProgress from setMedia or onCreateView only update the label; the
                // fromUser check keeps them from calling applyAll.
                if (fromUser) {
                    mListener.applyAll(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mListener.onPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        if (mMedia != null) {
            mBar.setProgress(mMedia.getMixFactor());
        }
        $(R.id.tv_complete).setOnClickListener(v -> mListener.onSure());
        return mRoot;
    }
}
