package com.dalrivio.publik.fragment;

import com.dalrivio.publik.model.MyMusicInfo;

/**
 * 选择声音: what a sound list tells its host.
 */
public class SoundSelectionFragment {

    public interface OnSelectionListener {
        /** A sound was picked; its file is on the device. */
        void onSelected(MyMusicInfo info);

        void onCancel();
    }
}
