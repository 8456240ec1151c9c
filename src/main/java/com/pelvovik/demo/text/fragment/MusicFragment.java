/*
 * Panel for the background music. Its buttons ask the host to fetch a track from one of three
 * sources, and the host passes the result back through setSelect. "None" clears the music. The
 * label shows the host's current music and whether playback is running, and onPlayerPauseUI
 * refreshes it.
 */
package com.pelvovik.demo.text.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.model.SoundInfo;

import java.io.File;

/**
 * 配乐 of the text-animation video: none, or a song from the catalogue, the device, or a video's
 * sound (the host fetches it and hands it to setSelect).
 */
public class MusicFragment extends PanelFragment {

    public interface OnMusicListener {
        void onChangeMusic(MusicInfo musicInfo);

        MusicInfo getInitMusic();

        boolean isPlayStart();

        void onClickSure();

        void requestMusic(MusicInfo.MusicType type);
    }

    private OnMusicListener mListener;
    private TextView mName;

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    public void setMusicListener(OnMusicListener listener) {
        mListener = listener;
    }

    @Override
    protected void build(LinearLayout root) {
        // A label chip with no click handler; onPlayerPauseUI fills it in.
        mName = chip(root, "", null);
        LinearLayout row = row(root);
        chip(row, getString(R.string.vemultitrack_selected_music), v -> mListener.requestMusic(MusicInfo.MusicType.NETWORK));
        chip(row, getString(R.string.local_music), v -> mListener.requestMusic(MusicInfo.MusicType.LOCAL));
        chip(row, getString(R.string.vemultitrack_extract), v -> mListener.requestMusic(MusicInfo.MusicType.VIDEO));
        // Clears the music on the host first, so the label refresh that follows shows "none".
        chip(row, getString(R.string.anim_none), v -> {
            mListener.onChangeMusic(null);
            onPlayerPauseUI();
        });
        chip(row, getString(R.string.sure), v -> mListener.onClickSure());
        onPlayerPauseUI();
    }

    /** The picked sound becomes the music. */
    public void setSelect(SoundInfo info, MusicInfo.MusicType type) {
        // The name shown is the file's name including its extension.
        mListener.onChangeMusic(new MusicInfo(info.getPath(), new File(info.getPath()).getName()));
        onPlayerPauseUI();
    }

    /** Shows the music and whether the video plays. */
    public void onPlayerPauseUI() {
        // Does nothing before build() or setMusicListener. For example, it shows "song.mp3 ▶"
        // while playing and "song.mp3" when paused.
        if (mName != null && mListener != null) {
            MusicInfo music = mListener.getInitMusic();
            mName.setText((music == null ? getString(R.string.anim_none) : music.getName()) + (mListener.isPlayStart() ? " ▶" : ""));
        }
    }
}
