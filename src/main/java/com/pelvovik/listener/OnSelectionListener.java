/*
 * Reports the music picked from a chooser, or a cancel.
 */
package com.pelvovik.listener;

import com.pelvovik.model.AudioMusicInfo;

/**
 * 选择音乐
 */
public interface OnSelectionListener {
    void onCancel();

    void onSelection(AudioMusicInfo musicInfo);
}
