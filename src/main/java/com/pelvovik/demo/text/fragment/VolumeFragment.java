/*
 * Two bars for the dubbing and music volumes. They start from the host's values and report each
 * change the user makes.
 */
package com.pelvovik.demo.text.fragment;

import android.widget.LinearLayout;

import com.pelvovik.R;

/**
 * 音量: the dubbing's and the music's volume (0..100).
 */
public class VolumeFragment extends PanelFragment {

    public interface OnVolumeListener {
        void onChangeOriginal(int volume);

        void onChangeMusic(int volume);

        /** The dubbing's and the music's volume. */
        int[] getInitVolume();

        void onClickSure();
    }

    private OnVolumeListener mListener;

    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }

    public void setVolumeListener(OnVolumeListener listener) {
        mListener = listener;
    }

    @Override
    protected void build(LinearLayout root) {
        // Index 0 is the dubbing volume and index 1 is the music volume.
        int[] volume = mListener.getInitVolume();
        bar(root, getString(R.string.vemultitrack_text_anim_dubbing_volume), volume[0], mListener::onChangeOriginal);
        bar(root, getString(R.string.vemultitrack_text_anim_music_volume), volume[1], mListener::onChangeMusic);
        chip(root, getString(R.string.sure), v -> mListener.onClickSure());
    }
}
